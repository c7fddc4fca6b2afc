/*
 * Reads tdcs_talentfile records into plain maps keyed by field name, so callers do not handle
 * DynamicObject fields themselves. The single-record lookups, by file id or by employee and org,
 * return the same seven fields, or an empty map when nothing matches. The batch lookups return
 * maps keyed by file id, where ids with no record are simply absent.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

public class TalentFileQueryHelper {
    private static final HRBaseServiceHelper TALENT_FILE_HELPER = new HRBaseServiceHelper("tdcs_talentfile");


    /**
     * Returns an empty map, never null, when no record has this id.
     */
    public static Map<String, Object> getFileInfo(Long talentFileId) {
        List<String> fields = Lists.newArrayList("id","person","employee","adminorg","position","stdposition","job");
        DynamicObject dynamicObject = TALENT_FILE_HELPER.queryOriginalOne(String.join(",", fields), talentFileId);
        Map<String, Object> fileInfoMap = Maps.newHashMapWithExpectedSize(fields.size());
        if (!Objects.isNull(dynamicObject)) {
            fields.forEach(field -> {
                fileInfoMap.put(field, dynamicObject.get(field));
            });
        }
        return fileInfoMap;
    }
    /**
     * 批量获取人才档案信息
     * map key 2 人才档案id value key 2 字段id 值
     */
    public static Map<Long, Map<String, Object>> batchGetFileInfo(List<Long> talentFileIds) {
        // Also reads isprimary, which the single-record lookups do not.
        List<String> fields = Lists.newArrayList("id","person","employee","adminorg","position","stdposition","job", "isprimary");
        // Loads whole objects rather than selected fields, so each one can be handed back under
        // the "talentfile" key. Duplicate ids in the input yield one entry.
        DynamicObject[] dys = TALENT_FILE_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", QCP.in, talentFileIds)}
        );
        Map<Long, Map<String, Object>> fileInfoMap = Maps.newHashMapWithExpectedSize(dys.length);
        if (HRArrayUtils.isNotEmpty(dys)) {
            Arrays.stream(dys).forEach(dy -> {
                // Sized for the eight fields plus the "talentfile" entry.
                Map<String, Object> fileMap = Maps.newHashMapWithExpectedSize(16);
                fields.forEach(field -> {
                    fileMap.put(field, dy.get(field));
                });
                // Because the loaded object is returned as well, callers can read any other field
                // without querying again.
                fileMap.put("talentfile", dy);//将档案也带上，避免外部二次查询
                fileInfoMap.put(dy.getLong("id"), fileMap);
            });
        }
        return fileInfoMap;
    }

    /**
     * 批量获取人才档案id与人员id的对应关系
     * map key 2 档案id, value 2 人员id
     */
    public static Map<Long, Long> getFileIdPerIdMapping(List<Long> talentFileIds) {
        List<String> fields = Lists.newArrayList("id", "person");
        // Only id and person are read, which is the cheapest query in this class.
        DynamicObject[] dys = TALENT_FILE_HELPER.queryOriginalArray(String.join(",", fields), new QFilter[]{
                new QFilter("id", QCP.in, talentFileIds)});
        Map<Long, Long> filePersonIdMap = Maps.newHashMapWithExpectedSize(dys.length);
        if (HRArrayUtils.isNotEmpty(dys)) {
            for (DynamicObject dy : dys) {
                filePersonIdMap.put(dy.getLong("id"), dy.getLong("person"));
            }
        }
        return filePersonIdMap;
    }

    /**
     * 通过人员、组织获取当前版本的人才档案
     */
    public static Map<String, Object> getFileInfoByEmpId (Long employeeId, Long orgId) {
        List<String> fields = Lists.newArrayList("id","person","employee","adminorg","position","stdposition","job");
        // Wants the record for this employee in this org that is the current version with data
        // status "1". A missing match yields an empty map.
        DynamicObject dynamicObject = TALENT_FILE_HELPER.queryOriginalOne(String.join(",", fields), new QFilter[]{
                new QFilter("employee", QCP.equals, employeeId),
                new QFilter("org", QCP.equals, orgId),
                new QFilter("iscurrentversion", QCP.equals, "1"),
                new QFilter("datastatus", QCP.equals, "1")
        });
        Map<String, Object> fileInfoMap = Maps.newHashMapWithExpectedSize(fields.size());
        if (!Objects.isNull(dynamicObject)) {
            fields.forEach(field -> {
                fileInfoMap.put(field, dynamicObject.get(field));
            });
        }
        return fileInfoMap;
    }
}
