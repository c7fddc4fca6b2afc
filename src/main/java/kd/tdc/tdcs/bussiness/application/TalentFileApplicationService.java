/*
 * Application facade for talent files. Every method creates a new TalentFileDomainService and
 * delegates to it, so nothing is shared between calls. Queries return talent file info as a list
 * of maps filtered by business units, admin orgs and extra parameters. Others map employee ids to
 * talent file ids, optionally scoped to one admin org. The two update methods change a talent
 * file's number or its name, located by person id.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileDomainService;

/**
 * description: 人才档案应用服务
 */
public class TalentFileApplicationService {

    /**
     * 查询人才档案信息
     *
     * @param buIds 业务单元id
     * @param adminOrgIds 行政组织id
     * @param paramMap 查询参数
     * @return 人才档案信息
     */
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds, Map<String, Object> paramMap) {
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        return fileDomainService.queryTalentFileInfo(buIds, adminOrgIds, paramMap);
    }

    /**
     * 根据人员id查询人才档案id
     * @param empIds 人员id
     * @return 人才档案id
     */
    public Map<Long, Long> queryTalentFileByEmpIds(List<Long> empIds) {
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        return fileDomainService.queryTalentFileByEmpIds(empIds);
    }

    /**
     * 根据人员id查询人才档案id
     * @param orgId 行政组织id
     * @param empIds 人员id
     * @return 人才档案id
     */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long orgId, List<Long> empIds) {
        // The org-scoped overload returns a String-keyed map of ids per employee instead of a
        // single id, exactly as the domain service builds it.
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        return fileDomainService.queryTalentFileByEmpIds(orgId, empIds);
    }

    /**
     * 根据人员id更新对应的人才档案编号
     * @param number 人才档案编号
     * @param personId 人员id
     */
    public void updateTalentFileNumberByPersonId(String number, Long personId) {
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        // Number and name are updated by separate calls, so changing both means two independent
        // calls to the domain service.
        fileDomainService.updateTalentFileNumberByPersonId(number, personId);
    }

    /**
     * 根据人员id更新对应的人才档案名称
     * @param name 人才档案名称
     * @param personId 人员id
     */
    public void updateTalentFileNameByPersonId(String name, Long personId) {
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        fileDomainService.updateTalentFileNameByPersonId(name, personId);
    }

    /**
     * 查询列表用
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        final TalentFileDomainService fileDomainService = new TalentFileDomainService();
        // Unlike the other query methods, this one takes raw select fields and filters and returns
        // entities instead of maps.
        return fileDomainService.query(selectProperties, qFilters);
    }
}
