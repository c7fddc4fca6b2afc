/*
 * Stand-in for the HR base object helper.
 */
package kd.hr.hbp.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;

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
        if (obj instanceof Serializable) {
            return SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(obj));
        }
        return obj == null ? null : (T) JSON.parseObject(JSON.toJSONString(obj), obj.getClass());
    }
}
