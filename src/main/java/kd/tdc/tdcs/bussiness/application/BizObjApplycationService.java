/*
 * Finds the business application that owns a business entity and returns either its id or its
 * number, falling back to a caller-supplied default. Each call creates a new BizObjDomainService
 * and issues one query.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.domain.meta.BizObjDomainService;

/**
 * @Description 处理业务实体和业务应用关系的接口
 */
public class BizObjApplycationService {

    /**
     * 根据业务实体编码查询所属的业务应用ID
     * @param bizObjName 业务实体编码
     * @param defaultBizAppId 未查询到所属应用则返回该值
     * @return 所属的业务应用ID
     */
    public static String queryBizAppIdByBizObj(String bizObjName, String defaultBizAppId) {
        BizObjDomainService bizObjDomainService = new BizObjDomainService();
        DynamicObject dynamicObject = bizObjDomainService.queryBizAppByBizObj(bizObjName);
        if(dynamicObject == null) {
            return defaultBizAppId;
        }
        // The default is returned both when no record exists and when the record has no bizapp
        // reference. Otherwise the id of the referenced bizapp is returned as a string.
        return dynamicObject.getDynamicObject("bizapp") == null ? defaultBizAppId : dynamicObject.getDynamicObject("bizapp").getString("id");
    }

    /**
     * 根据业务实体编码查询所属的业务应用编码
     * @param bizObjName 业务实体编码
     * @param defaultBizAppNum 未查询到所属应用则返回该值
     * @return 所属的业务应用编码
     */
    public static String queryBizAppNumberByBizObj(String bizObjName, String defaultBizAppNum) {
        BizObjDomainService bizObjDomainService = new BizObjDomainService();
        DynamicObject dynamicObject = bizObjDomainService.queryBizAppByBizObj(bizObjName);
        if(dynamicObject == null) {
            return defaultBizAppNum;
        }
        // Same fallback rules as the id lookup above, except the bizapp's number field is
        // returned.
        return dynamicObject.getDynamicObject("bizapp") == null ? defaultBizAppNum : dynamicObject.getDynamicObject("bizapp").getString("number");
    }

}
