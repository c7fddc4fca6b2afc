/*
 * Reads and edits qualification groups and their member entry rows (certcentry). The queries
 * select whole groups by conditions on entry fields, so the methods that work on single members
 * re-check each entry row in memory. The two quit methods remove only the matching rows and then
 * save the groups back. queryCertGroupEntry returns only the rows that meet every condition, each
 * tagged with its group id.
 */
package kd.tdc.tdcs.bussiness.domain.certgroup.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.common.constants.CertificationGroupConstants;

/**
 * 资质组领域服务（成员分录 certcentry）
 */
public class CertGroupDomainService {

    private static final HRBaseServiceHelper CERT_GROUP = new HRBaseServiceHelper(CertificationGroupConstants.ENTITY);

    private static final String ENTRY = "certcentry";

    public DynamicObject queryOne(Long certGroupId) {
        return CERT_GROUP.queryOne(certGroupId);
    }

    public DynamicObjectCollection queryCertMember(Long certGroupId) {
        DynamicObject group = queryOne(certGroupId);
        // A group that is not found gives an empty collection, so getCertGroupSize returns 0
        // instead of failing.
        return group == null ? new DynamicObjectCollection() : group.getDynamicObjectCollection(ENTRY);
    }

    /** 评审组人数 */
    public int getCertGroupSize(Long pkId) {
        return queryCertMember(pkId).size();
    }

    /** 委员会下的资质组 */
    public DynamicObject[] getCertGroupSizes(List<Long> commOrgIds) {
        return CERT_GROUP.query("id,commorg", new QFilter[]{new QFilter("commorg", "in", commOrgIds)});
    }

    /** 委员会成员退委：按委员会移除对应成员分录 */
    public void quit(Map<Long, List<Long>> commUserBoIdsByComm) {
        for (Map.Entry<Long, List<Long>> entry : commUserBoIdsByComm.entrySet()) {
            List<Long> boIds = entry.getValue();
            // The query only narrows which groups to load. The predicate then removes just the
            // entries whose committee user is in this committee's list, leaving other members of
            // the same group in place.
            removeMembers(new QFilter[]{new QFilter("commorg", "=", entry.getKey()), new QFilter(ENTRY + ".ctteeper", "in", boIds)},
                row -> boIds.contains(row.getLong("ctteeper.id")));
        }
    }

    /** 员工退资质组：移除该员工及其委员会成员的分录 */
    public void quit(Long employeeId, List<Long> commUserBoIds) {
        // A group is loaded when any of its entries belongs to the employee or to one of the given
        // committee users.
        QFilter filter = new QFilter(ENTRY + ".person", "=", employeeId).or(new QFilter(ENTRY + ".ctteeper", "in", commUserBoIds));
        removeMembers(new QFilter[]{filter},
            row -> row.getLong("person.id") == employeeId || commUserBoIds.contains(row.getLong("ctteeper.id")));
    }

    private void removeMembers(QFilter[] filters, Predicate<DynamicObject> member) {
        // Every loaded group is saved back after its entries are trimmed.
        DynamicObject[] groups = CERT_GROUP.query("", filters);
        for (DynamicObject group : groups) {
            group.getDynamicObjectCollection(ENTRY).removeIf(member);
        }
        CERT_GROUP.save(groups);
    }

    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        return CERT_GROUP.query(selectProperties, new QFilter[]{new QFilter(ENTRY + ".person.person.id", "=", personId)});
    }

    public DynamicObject[] queryByCtteeperId(String selectProperties, List<Long> commOrgUserIds) {
        return CERT_GROUP.query(selectProperties, new QFilter[]{new QFilter(ENTRY + ".ctteeper", "in", commOrgUserIds)});
    }

    /** 成员分录行查询：条件为分录字段（=、!=），行上的 boid 为所属资质组 */
    public DynamicObject[] queryCertGroupEntry(String selectProperties, QFilter[] filters) {
        // Each condition is moved onto the entry path, e.g. person = 5 becomes certcentry.person =
        // 5, so that groups holding a matching entry are found.
        QFilter[] groupFilters = new QFilter[filters.length];
        for (int i = 0; i < filters.length; i++) {
            groupFilters[i] = new QFilter(ENTRY + "." + filters[i].getProperty(), filters[i].getCP(), filters[i].getValue());
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject group : CERT_GROUP.query("id," + ENTRY, groupFilters)) {
            for (DynamicObject row : group.getDynamicObjectCollection(ENTRY)) {
                // A group can match through different entries for different conditions, so each
                // row is checked against all conditions on its own.
                if (accept(row, filters)) {
                    // boid carries the id of the owning group on the returned row.
                    row.set("boid", group.getLong("id"));
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private static boolean accept(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            // Values are compared as strings, with null read as empty, so a Long 5 on the row
            // matches an Integer 5 in the filter.
            boolean same = Objects.toString(row.get(filter.getProperty()), "").equals(Objects.toString(filter.getValue(), ""));
            // A row fails when an = check differs or a != check matches. With cp "=" and same
            // false this is false == false; with cp "!=" and same true it is true == true. Any
            // operator other than != is treated as =.
            if (same == "!=".equals(filter.getCP())) {
                return false;
            }
        }
        return true;
    }

    public DynamicObject[] queryCerGroup(String selectProperties, QFilter[] filters) {
        return CERT_GROUP.query(selectProperties, filters);
    }

    public DynamicObject[] queryCerGroupByAnyFilter(String selectProperties, List<QFilter> filters) {
        return CERT_GROUP.query(selectProperties, filters.toArray(new QFilter[0]));
    }

    public void saveCerGroup(DynamicObject[] groups) {
        CERT_GROUP.save(groups);
    }
}
