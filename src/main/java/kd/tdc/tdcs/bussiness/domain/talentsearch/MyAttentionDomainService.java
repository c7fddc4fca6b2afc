/*
 * Reads and builds follow records in tdcs_myattention, where employeeid is the followed employee
 * and user is the follower. getAttentionDynamicObjects uses getAttention to find which of the
 * given employees the user already follows. It then creates one unsaved record for each remaining
 * distinct employee. Saving these records is left to the caller.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 我的关注领域服务（tdcs_myattention：employeeid 员工，user 关注人）
 */
public class MyAttentionDomainService {

    private static final HRBaseServiceHelper MY_ATTENTION = new HRBaseServiceHelper("tdcs_myattention");

    /**
     * 查询用户对这些员工的关注记录，没有时为空数组
     */
    public static DynamicObject[] getAttention(List<Long> employeeIds, Long userId) {
        return MY_ATTENTION.query("id,employeeid,user", new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("employeeid", "in", employeeIds)});
    }

    public static DynamicObject[] getAttentionByUserId(Long userId) {
        return MY_ATTENTION.query("id,employeeid,user", new QFilter[]{new QFilter("user", "=", userId)});
    }

    /**
     * 为用户尚未关注的员工各生成一条关注记录（未保存），带上来源对象（关注原因表单）的其他字段
     */
    public static List<DynamicObject> getAttentionDynamicObjects(DynamicObject source, Long userId, List<Long> employeeIds) {
        // employeeid is read through employeeid.id, so the set holds plain ids to compare with the
        // input list.
        Set<Long> followed = Arrays.stream(getAttention(employeeIds, userId)).map(dy -> dy.getLong("employeeid.id")).collect(Collectors.toSet());
        List<DynamicObject> list = new ArrayList<>();
        // distinct drops repeated ids, so an employee never gets two new records. For example,
        // with [5, 5, 7] and 7 already followed, the result is one record, for 5.
        for (Long employeeId : employeeIds.stream().distinct().collect(Collectors.toList())) {
            if (followed.contains(employeeId)) {
                continue;
            }
            DynamicObject dy = MY_ATTENTION.generateEmptyDynamicObject();
            if (source != null) {
                // Copies each source property by name, except id. Source fields that share a name
                // with this entity are carried over.
                source.getDynamicObjectType().getProperties().stream().map(IDataEntityProperty::getName)
                    .filter(key -> !"id".equals(key)).forEach(key -> dy.set(key, source.get(key)));
            }
            // Set after the copy, so id 0 (a new record), the employee, the user and createtime
            // always override any copied values.
            dy.set("id", 0L);
            dy.set("employeeid", employeeId);
            dy.set("user", userId);
            dy.set("createtime", new Date());
            list.add(dy);
        }
        return list;
    }
}
