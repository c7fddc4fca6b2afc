/*
 * Stand-in for the platform's client view proxy: actions and entry properties sent to the client.
 */
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);

    void setEntryProperty(String key, String property, Object value);
}
