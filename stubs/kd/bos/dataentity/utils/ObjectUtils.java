/*
 * Stand-in for the platform's object helper.
 */
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return HRObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
