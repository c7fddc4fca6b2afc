/*
 * Queries and stores appointment relations (tdcs_tenurerelation) and dismissal relations
 * (tdcs_dismissrelation). Lookups by person and organization go through filters. It first finds
 * the person's employees in that organization in hrpi_empposorgrel, then matches relation rows on
 * those employees, one post field and the position type. Lookups by employee use empFilters and
 * skip that first step. The appointment 4Message variants wrap their rows in a
 * DynamicObjectCollection, and the job and standard-position ones can also narrow by
 * employee-position relation.
 */
package kd.tdc.tdcs.bussiness.domain.tenure.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任职经历管理关系（任命、免职）领域服务
 * 记录上无人员、组织字段：按人员+行政组织查询时，取该人员在该组织任职（hrpi_empposorgrel）的员工
 */
public class TenureDomainService {

    private static final HRBaseServiceHelper RELATIONAL = new HRBaseServiceHelper("tdcs_tenurerelation");
    private static final HRBaseServiceHelper DISMISS_RELATION = new HRBaseServiceHelper("tdcs_dismissrelation");
    private static final HRBaseServiceHelper EMP_POS_ORG_REL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * postField says which post column to match (position, job or standardposition), so one helper
     * serves all three lookups.
     */
    private static QFilter[] filters(Object person, Object adminOrg, String postField, Object post, Object positionType) {
        DynamicObject[] rels = EMP_POS_ORG_REL.queryOriginalArray("employee",
                new QFilter[]{new QFilter("person", "=", person), new QFilter("adminorg", "=", adminOrg)});
        // Holds every employee of this person in this organization. If there is none, the in
        // condition gets an empty list.
        List<Long> employeeIds = Arrays.stream(rels).map(rel -> rel.getLong("employee")).collect(Collectors.toList());
        return new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter(postField, "=", post),
                new QFilter("positiontype", "=", positionType)};
    }

    private static QFilter[] withEmpPosRel(QFilter[] filters, Object empPosRel) {
        // Copies the filters and adds one slot. For example, three filters become four. With a
        // null empPosRel the new slot stays null instead of holding an empposrel condition.
        QFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = empPosRel == null ? null : new QFilter("empposrel", "=", empPosRel);
        return result;
    }

    private static DynamicObjectCollection toCollection(DynamicObject[] rows) {
        // Uses the appointment entity name. Every caller here passes appointment rows only.
        DynamicObjectCollection coll = new DynamicObjectCollection(RELATIONAL.getEntityName());
        coll.addAll(Arrays.asList(rows));
        return coll;
    }

    private static DynamicObject first(DynamicObject[] rows) {
        // Returns null when there are no rows, otherwise the first row. No sort order is given, so
        // with several matches this row is not guaranteed.
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObjectCollection queryByPersonAndOrgAndPosition4Message(Object person, long adminOrg, Object position, String positionType) {
        // The same rows as queryByPersonAndOrgAndPosition, wrapped in a collection. Unlike the job
        // and standard-position variants, it takes no empPosRel.
        return toCollection(queryByPersonAndOrgAndPosition(person, adminOrg, position, positionType));
    }

    public DynamicObjectCollection queryByPersonAndOrgAndJob4Message(Object person, long adminOrg, Object job, String positionType, Object empPosRel) {
        // Like queryByPersonAndOrgAndJob, plus an optional empposrel condition; a null empPosRel
        // adds no extra condition.
        return toCollection(RELATIONAL.query("", withEmpPosRel(filters(person, adminOrg, "job", job, positionType), empPosRel)));
    }

    public DynamicObjectCollection queryByPersonAndOrgAndStdPosition4Message(Object person, long adminOrg, Object stdPosition, String positionType, Object empPosRel) {
        return toCollection(RELATIONAL.query("", withEmpPosRel(filters(person, adminOrg, "standardposition", stdPosition, positionType), empPosRel)));
    }

    public DynamicObject[] queryByPersonAndOrgAndPosition(Object person, long adminOrg, Object position, Object positionType) {
        return RELATIONAL.query("", filters(person, adminOrg, "position", position, positionType));
    }

    public DynamicObject[] queryByPersonAndOrgAndJob(Object person, long adminOrg, Object job, Object positionType) {
        return RELATIONAL.query("", filters(person, adminOrg, "job", job, positionType));
    }

    public DynamicObject[] queryByPersonAndOrgAndStdPosition(Object person, long adminOrg, Object stdPosition, Object positionType) {
        return RELATIONAL.query("", filters(person, adminOrg, "standardposition", stdPosition, positionType));
    }

    public DynamicObject[] queryByEmpposrelId(long empPosRelId) {
        // Matches a single employee-position relation id; queryRelationalByEmpPosRelId below does
        // the same for a list of ids.
        return RELATIONAL.query("", new QFilter[]{new QFilter("empposrel", "=", empPosRelId)});
    }

    public DynamicObject[] queryRelationalByEmpPosRelId(List<Long> empPosRelIds) {
        return RELATIONAL.query("", new QFilter[]{new QFilter("empposrel", "in", empPosRelIds)});
    }

    public DynamicObject queryRelationByAppointId(String selectProperties, long appointId) {
        // selectProperties decides which fields the single appointment row carries.
        return RELATIONAL.queryOne(selectProperties, new QFilter[]{new QFilter("appointid", "=", appointId)});
    }

    public DynamicObject getRelationalEmptyDy() {
        // Returns a blank appointment object for callers to fill before passing it to
        // saveRelational.
        return RELATIONAL.generateEmptyDynamicObject();
    }

    public void saveRelational(DynamicObject relational) {
        RELATIONAL.saveOne(relational);
    }

    public void updateRelational(DynamicObject relational) {
        RELATIONAL.updateOne(relational);
    }

    public DynamicObject queryDismissRelationByEmpPosOrgRel(long empPosRelId) {
        // Finds the dismissal relation for one employee-position relation through queryOne.
        return DISMISS_RELATION.queryOne("", new QFilter[]{new QFilter("empposrel", "=", empPosRelId)});
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndPosition(Object person, long adminOrg, Object position, Object positionType) {
        return DISMISS_RELATION.query("", filters(person, adminOrg, "position", position, positionType));
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndJob(Object person, long adminOrg, Object job, Object positionType) {
        return DISMISS_RELATION.query("", filters(person, adminOrg, "job", job, positionType));
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndStdPosition(Object person, long adminOrg, Object stdPosition, Object positionType) {
        return DISMISS_RELATION.query("", filters(person, adminOrg, "standardposition", stdPosition, positionType));
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndPosition4Message(Object person, Object adminOrg, Object position, String positionType) {
        // Takes adminOrg as Object instead of long, but runs the same query as
        // queryDismissByPersonAndOrgAndPosition. The job and standard-position variants below
        // mirror their counterparts in the same way.
        return DISMISS_RELATION.query("", filters(person, adminOrg, "position", position, positionType));
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndJob4Message(Object person, Object adminOrg, Object job, String positionType) {
        return DISMISS_RELATION.query("", filters(person, adminOrg, "job", job, positionType));
    }

    public DynamicObject[] queryDismissByPersonAndOrgAndStdPosition4Message(Object person, Object adminOrg, Object stdPosition, String positionType) {
        return DISMISS_RELATION.query("", filters(person, adminOrg, "standardposition", stdPosition, positionType));
    }

    public DynamicObject queryDismissRelationByEmpAndPosition(Object employee, Object position, String positionType) {
        // Matches the employee directly, without the hrpi_empposorgrel step, and keeps only the
        // first row, or null when none matches.
        return first(DISMISS_RELATION.query("", empFilters(employee, "position", position, positionType)));
    }

    public DynamicObject queryDismissRelationByEmpAndJob(Object employee, Object job, String positionType) {
        return first(DISMISS_RELATION.query("", empFilters(employee, "job", job, positionType)));
    }

    public DynamicObject queryDismissRelationByEmpAndStandardPosition(Object employee, Object stdPosition, String positionType) {
        return first(DISMISS_RELATION.query("", empFilters(employee, "standardposition", stdPosition, positionType)));
    }

    private static QFilter[] empFilters(Object employee, String postField, Object post, String positionType) {
        // The employee-based version of filters: the same post and position-type conditions, but
        // with equals on one employee instead of in on a list.
        return new QFilter[]{new QFilter("employee", "=", employee), new QFilter(postField, "=", post),
                new QFilter("positiontype", "=", positionType)};
    }

    public DynamicObject queryDismissRelationByDismissId(String selectProperties, long dismissId) {
        return DISMISS_RELATION.queryOne(selectProperties, new QFilter[]{new QFilter("dismissid", "=", dismissId)});
    }

    public DynamicObject getDismissRelationEmptyDy() {
        return DISMISS_RELATION.generateEmptyDynamicObject();
    }

    public void saveDismissRelation(DynamicObject dismissRelation) {
        DISMISS_RELATION.saveOne(dismissRelation);
    }

    public void updateDismissRelation(DynamicObject dismissRelation) {
        DISMISS_RELATION.updateOne(dismissRelation);
    }
}
