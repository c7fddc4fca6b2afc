/*
 * Stand-in for the HR base object helper.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class HRObjectUtils {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj instanceof Object[] && ((Object[]) obj).length == 0;
    }

    /** A deep copy: through Java serialization when serializable (types kept), else through JSON. */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) {
        if (obj instanceof java.io.Serializable) {
            return kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(obj));
        }
        return obj == null ? null : (T) JSON.parseObject(JSON.toJSONString(obj), obj.getClass());
    }
}
