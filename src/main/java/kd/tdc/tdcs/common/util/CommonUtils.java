/*
 * Static helpers for building an ApiResult, formatting localized text, counting days, making an
 * unchecked list cast and comparing collections by their elements.
 */
package kd.tdc.tdcs.common.util;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description: 通用工具类
 */
public class CommonUtils {

    /**
     * 构建接口返回结果
     */
    public static ApiResult buildApiResult(Boolean success, Object message) {
        ApiResult apiResult = new ApiResult();
        // A null success counts as false instead of failing when it is unboxed.
        apiResult.setSuccess(Boolean.TRUE.equals(success));
        // The message is stored both as text and, unchanged, as the data.
        apiResult.setMessage(message == null ? null : message.toString());
        apiResult.setData(message);
        return apiResult;
    }

    /**
     * 多语言文本，按参数格式化
     */
    public static LocaleString getLocaleString(String text, String key, String resource, Object... args) {
        return new LocaleString(String.format(ResManager.loadKDString(text, key, resource), args));
    }

    /**
     * 两个日期相差的天数（按日截断）
     */
    public static long dayDiff(Date startDate, Date endDate) {
        return HRDateTimeUtils.dateDiff("dd", startDate, endDate);
    }

    /**
     * 将 List<Map> 形式的对象转换为指定键类型的列表
     */
    @SuppressWarnings("unchecked")
    public static <K> List<Map<K, Object>> castListMap(Object obj, Class<K> keyClass) {
        return (List<Map<K, Object>>) obj;
    }

    /**
     * 两个集合元素是否相同
     */
    public static <T> boolean isSameElement(Collection<T> first, Collection<T> second) {
        if (first == null || second == null) {
            // Two nulls count as equal; a null and a collection do not.
            return first == second;
        }
        // Repeated elements are not counted, so [a, a, b] and [a, b, b] match: they have the same
        // size and each contains the other.
        return first.size() == second.size() && first.containsAll(second) && second.containsAll(first);
    }
}
