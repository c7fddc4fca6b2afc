/*
 * Stand-in for the platform's string helper.
 */
package kd.bos.util;

import kd.hr.hbp.common.util.HRStringUtils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return HRStringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return HRStringUtils.isNotEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return HRStringUtils.equals(a, b);
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            sb.append(i == 0 ? "" : separator).append(items[i]);
        }
        return sb.toString();
    }
}
