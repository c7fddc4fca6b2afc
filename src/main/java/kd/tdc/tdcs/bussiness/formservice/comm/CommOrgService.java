/*
 * Decides whether a business object's shared-organization frame ids are still usable by comparing
 * them with the frame ids currently returned for that object. A missing or empty cached set, and a
 * null or zero frame id, count as "not controlled" and always pass. Both public checks go through
 * getCommFrameIdSets, which runs a fresh query every time it is called.
 */
package kd.tdc.tdcs.bussiness.formservice.comm;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;
import kd.tdc.tdcs.common.util.CommonUtils;

public class CommOrgService {
    /**
     * 判断是否是同一共享组织以及组织范围
     */
    public boolean isSameCommFrameId(String cacheFrameId, String bizObjName) {
        if (HRStringUtils.isEmpty(cacheFrameId)) {
            return true;
        }
        // The cached value must be a Base64-serialized Set<Long>. The cast is unchecked, so any
        // other payload fails only once elements are used.
        Set<Long> cacheFrameIdSets = (Set<Long>) SerializationUtils.deSerializeFromBase64(cacheFrameId);
        if (HRCollUtil.isEmpty(cacheFrameIdSets)) { //缓存的共享组织范围为空,未控制
            return true;
        }
        Set<Long> currentFrameIdSets = getCommFrameIdSets(bizObjName);
        // The result is whatever CommonUtils.isSameElement decides for the freshly queried set
        // against the cached one.
        return CommonUtils.isSameElement(currentFrameIdSets, cacheFrameIdSets);
    }

    /**
     * 判断是否含有实体对象的共享组织以及组织范围
     */
    public boolean canUserCommFrame(Long frameId, String bizObjName) {
        if (frameId == null || frameId == 0L) { //实体对象共享组织为空,未控制
            return true;
        }
        Set<Long> currentFrameIdSets = getCommFrameIdSets(bizObjName);
        return currentFrameIdSets.contains(frameId);
    }

    /**
     * 获取当前共享组织范围id集合
     */
    private Set<Long> getCommFrameIdSets(String bizObjName) {
        CommOrgApplicationService commOrgApplicationService = new CommOrgApplicationService();
        DynamicObject[] dynamicObjects = commOrgApplicationService.queryAllCommFrame(bizObjName);
        // Ids are collected into a set, so duplicate rows collapse into one entry.
        return Arrays.stream(dynamicObjects).map(d -> d.getLong("id")).collect(Collectors.toSet());
    }
}
