/*
 * Saves and deletes a user's search filter schemes in tdcs_searchfilterscheme. A save first checks
 * the name for duplicates through SearchFilterSchemeQueryHelper. It then creates a new record, or
 * loads the existing one by id, sets name, scene, user and the selected filter, and saves it.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.queryhelper.SearchFilterSchemeQueryHelper;

/**
 * 我的筛选方案领域服务（tdcs_searchfilterscheme）
 */
public class MyFilterSchemeDomainService {

    private static final HRBaseServiceHelper FILTER_SCHEME = new HRBaseServiceHelper("tdcs_searchfilterscheme");

    /**
     * 新增（schemeId为空）或修改筛选方案，同一用户同一场景下方案名称不能重复，返回方案id
     */
    public Long saveFilerScheme(Long schemeId, long sceneId, String name, String schemeSelectedFilter, long userId) {
        // Runs before anything is loaded, so a duplicate name stops both adding and editing with a
        // business exception.
        if (SearchFilterSchemeQueryHelper.isExists(schemeId, sceneId, userId, name)) {
            throw new KDBizException(ResManager.loadKDString("方案名称已存在。", "MyFilterSchemeDomainService_0", "tdc-tdcs-business"));
        }
        DynamicObject scheme = schemeId == null ? FILTER_SCHEME.generateEmptyDynamicObject() : FILTER_SCHEME.queryOne(schemeId);
        // Reached only when an id was given and no scheme with that id was found.
        if (scheme == null) {
            throw new KDBizException(ResManager.loadKDString("方案不存在。", "MyFilterSchemeDomainService_1", "tdc-tdcs-business"));
        }
        // Only new schemes get id 0 and a creation time, so an edited scheme keeps its original
        // createtime.
        if (schemeId == null) {
            scheme.set("id", 0L);
            scheme.set("createtime", new Date());
        }
        scheme.set("name", name);
        scheme.set("sceneid", sceneId);
        scheme.set("user", userId);
        scheme.set("filter_tag", schemeSelectedFilter);
        FILTER_SCHEME.saveOne(scheme);
        // Returns the id held by the object after saveOne.
        return scheme.getLong("id");
    }

    public void deleteFilterScheme(long schemeId) {
        FILTER_SCHEME.deleteOne(schemeId);
    }
}
