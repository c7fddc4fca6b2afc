/*
 * Stand-in for the platform's multi-language text: one value (the current language).
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements ILocaleString, Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /** One language is kept: the item given last. */
    public void setItem(String locale, String text) {
        this.value = text;
    }
}
