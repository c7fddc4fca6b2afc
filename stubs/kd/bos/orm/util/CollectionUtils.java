/*
 * Stand-in for the platform's collection helper.
 */
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

import kd.hr.hbp.common.util.HRCollUtil;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return HRCollUtil.isEmpty(coll);
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return HRCollUtil.isNotEmpty(coll);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return HRCollUtil.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return HRCollUtil.isNotEmpty(map);
    }
}
