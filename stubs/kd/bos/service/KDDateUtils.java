/*
 * Stand-in for the platform's date helper: "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" texts.
 */
package kd.bos.service;

import java.util.Date;

import standin.Store;

public class KDDateUtils {

    public static Date parseDate(String text) {
        return Store.toDate(text);
    }
}
