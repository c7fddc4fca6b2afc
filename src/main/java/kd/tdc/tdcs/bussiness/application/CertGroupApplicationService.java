/*
 * Exposes review-group operations that mostly delegate to CertGroupDomainService, creating a new
 * instance on each call. The exceptions are size counting, which groups the returned member rows
 * per organisation, and the private update routine. That routine locates every group in which a
 * person's stored name or number differs from a new value, rewrites it on that person's rows and
 * saves the groups in one call.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService;

public class CertGroupApplicationService {
    /**
     * @title: getCertGroupSize
     * @description: 获得评审组人数
     * @param: [pkId]
     * @return: int
     */
    public int getCertGroupSize(Long pkId) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        return certGroupDomainService.getCertGroupSize(pkId);
    }

    /**
     * Counts returned rows per commorg id. Example: rows whose commorg ids are 1, 1 and 2 give
     * {1=2, 2=1}. Requested ids with no rows are absent from the map rather than mapped to 0. A
     * row without a commorg would fail inside the grouping lambda.
     */
    public Map<Long, Integer> getCertGroupSizes(List<Long> ids) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        Map<Long, Integer> resultMap = new HashMap<>(8);
        DynamicObject[] certGroups = certGroupDomainService.getCertGroupSizes(ids);
        if(certGroups == null || certGroups.length == 0) {
            return resultMap;
        }
        Map<Long, List<DynamicObject >> groupsByCommOrgId = Arrays.stream(certGroups).collect(Collectors.groupingBy(k -> k.getDynamicObject("commorg").getLong("id")));
        for (Map.Entry<Long, List<DynamicObject>> entry : groupsByCommOrgId.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue().size());
        }
        return resultMap;
    }

    public void quit(Long employeeId, List<Long> quitCommOrgUserBoIds) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        certGroupDomainService.quit(employeeId, quitCommOrgUserBoIds);
    }

    /**
     * @title: queryByPersonId
     * @description: 查询资格评审组中指定人员
     * @param: [selectProperties, personId]
     * @return: kd.bos.dataentity.entity.DynamicObject[]
     */
    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        return certGroupDomainService.queryByPersonId(selectProperties, personId);
    }

    /**
     * @title: updateCerGroupEntryUserNameByPersonId
     * @description: 根据人员ID修改资格评审组评审员姓名
     * 1. 查询评审员是该人员 且 姓名或者不等于修改后名称的评审专家实体ID
     * 2. 查询评审员是该人员 且 姓名或者不等于修改后名称的评审专家行
     * 3. 修改评审员姓名
     * @param: [afterName, afterPersonId]
     * @return: void
     */
    public void updateCerGroupEntryUserNameByPersonId(String afterName, Long afterPersonId) {
        updateCerGroupEntryUserByPersonId("membername", afterName, afterPersonId);
    }

    /**
     * @title: updateCerGroupEntryUserNumberByPersonId
     * @description: 根据人员ID修改资格评审组评审员工号
     * 1. 查询评审员是该人员且工号不等于修改后工号的评审专家实体ID
     * 2. 查询评审员是该人员且工号不等于修改后工号的评审专家行
     * 3. 修改评审员工号
     * @param: [afterNumber, afterPersonId]
     * @return: void
     */
    public void updateCerGroupEntryUserNumberByPersonId(String afterNumber, Long afterPersonId) {
        updateCerGroupEntryUserByPersonId("membernumber", afterNumber, afterPersonId);
    }

    /**
     * Runs two queries. The first finds the boid of every group holding a member row for the
     * person whose field value differs from afterValue. The second loads those groups with their
     * member entries so the rows can be edited and saved.
     */
    private void updateCerGroupEntryUserByPersonId(String field, String afterValue, Long afterPersonId) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // 1. 查询评审员是该人员 且 {field} 不等于修改后名称的评审专家实体ID(boid)
        // 2. 查询评审员是该人员 且 {field} 不等于修改后名称的评审专家行
        QFilter personQFilter = new QFilter("person.person.id", "=", afterPersonId);
        QFilter fieldQFilter = new QFilter(field, "!=", afterValue);
        // The != filter leaves out groups whose rows already carry afterValue, so groups that need
        // no change are neither loaded nor saved.
        DynamicObject[] memberEntries = certGroupDomainService.queryCertGroupEntry("boid", new QFilter[]{personQFilter, fieldQFilter});
        if(memberEntries == null || memberEntries.length == 0) {
            return;
        }
        // One group can hold several rows for the same person; distinct keeps each group id only
        // once in the in-filter.
        List<Long> cerGroupIds = Arrays.stream(memberEntries).map(row -> row.getLong("boid")).distinct().collect(Collectors.toList());

        // 3. 修改评审员信息
        String selectProperties = String.join(",", "certcentry.person", "certcentry.membername", "certcentry.membernumber");
        QFilter idQFilter = new QFilter("id", "in", cerGroupIds);
        DynamicObject[] cerGroups = certGroupDomainService.queryCerGroup(selectProperties, new QFilter[]{idQFilter});
        // All groups are edited in memory first and then saved together in the single call below.
        for (DynamicObject cerGroup : cerGroups) {
            DynamicObjectCollection memberEntry = cerGroup.getDynamicObjectCollection("certcentry");
            // Every row of the person in a loaded group is set, including rows that already
            // matched. Writing the same value again leaves them unchanged.
            memberEntry.stream().filter(row -> row.getLong("person.person.id") == afterPersonId.longValue())
                .forEach(row -> row.set(field, afterValue));
        }
        // 修改评审组评审员信息
        certGroupDomainService.saveCerGroup(cerGroups);
    }

}
