/*
 * Migrates member identity fields on certification group entry rows. It loads the entry rows
 * matched by the membername filter and completes person, membername and membernumber on them in
 * memory. It then reloads the owning groups, copies the completed fields onto the matching entry
 * rows and saves the groups. Each row is therefore handled twice: once as a standalone query
 * result where values are computed, and once inside its parent group, which is what gets saved.
 */
package kd.tdc.tdcs.bussiness.task.dataupgrade;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService;
import kd.tdc.tdcs.common.constants.CertificationGroupConstants;

/**
 * 入围资格组基础资料内外部人员统一 人员字段字段迁移
 */
public class UpgradeCertGroupEntryUserInfoTask extends AbstractTask {

    private final static Log LOGGER = LogFactory.getLog(UpgradeCertGroupEntryUserInfoTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        String selectFields = "id,isemp,person,ctteeper,membername,membernumber,boid";
        QFilter nameQFilter = new QFilter("membername", "=", "");
        DynamicObject[] certGroupEntry = certGroupDomainService.queryCertGroupEntry(selectFields, new QFilter[]{nameQFilter});
        LOGGER.info("CertGroupDomainService.certGroupEntry.length:", certGroupEntry.length);

        // Completion must finish before saving, because the map it returns is what the save step
        // copies from.
        Map<Long, DynamicObject> formattedRows = completeCertGroupEntry(certGroupEntry);
        saveCertGroupEntryByMaster(certGroupEntry, formattedRows);
    }

    private Map<Long, DynamicObject> completeCertGroupEntry(DynamicObject[] certGroupEntry) {
        // Pass one handles rows that are linked to a ctteeper record.
        List<DynamicObject> ctteeList = Arrays.stream(certGroupEntry)
                .filter(row -> row.get("ctteeper") != null)
                .collect(Collectors.toList());
        LOGGER.info("CertGroupDomainService.ctteeList.size:", ctteeList.size());
        ctteeList.forEach(row -> {
            // 内部人员
            String isEmp = row.getString("isemp");
            // When isemp is "1", person is taken from ctteeper.person; for any other value,
            // ctteeper's name and number are copied directly.
            if (HRStringUtils.equals(isEmp, "1")) {
                row.set("person", row.getDynamicObject("ctteeper.person"));
            } else {
                row.set("membername", row.getString("ctteeper.name"));
                row.set("membernumber", row.getString("ctteeper.number"));
            }
        });

        // Pass two must follow pass one, so that rows given a person just above are picked up too,
        // and their name and number are overwritten from person.person. Example: an isemp "1" row
        // gets person from ctteeper, then its membername becomes person.person.name.
        List<DynamicObject> employeeList = Arrays.stream(certGroupEntry)
                .filter(row -> row.get("person") != null)
                .collect(Collectors.toList());
        LOGGER.info("CertGroupDomainService.employeeList.size:", employeeList.size());
        employeeList.forEach(row -> {
            row.set("membername", row.getString("person.person.name"));
            row.set("membernumber", row.getString("person.person.number"));
        });
        // Keys rows by entry id; Collectors.toMap throws IllegalStateException if two rows share
        // an id.
        return Arrays.stream(certGroupEntry).collect(Collectors.toMap(row -> row.getLong("id"), row -> row));
    }

    private void saveCertGroupEntryByMaster(DynamicObject[] certGroupEntry, Map<Long, DynamicObject> formattedRows) {
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // boid holds the parent group of each row; distinct keeps a group from being loaded twice.
        List<Long> cerGroupIds = Arrays.stream(certGroupEntry)
                .map(row -> row.getLong("boid"))
                .distinct()
                .collect(Collectors.toList());
        LOGGER.info("CertGroupDomainService.cerGroupIds.size:", cerGroupIds.size());
        String groupSelectFields = String.join(",",
                "certcentry.id",
                "certcentry.person",
                "certcentry.membername",
                "certcentry.membernumber");
        QFilter idQFilter = new QFilter("id", "in", cerGroupIds);
        DynamicObject[] cerGroups = certGroupDomainService.queryCerGroup(groupSelectFields, new QFilter[]{idQFilter});
        for (DynamicObject cerGroup : cerGroups) {
            DynamicObjectCollection memberEntry = cerGroup.getDynamicObjectCollection("certcentry");
            memberEntry.forEach(row -> {
                Long entryId = row.getLong("id");
                // Only entry rows returned by the first query are changed; other rows in the same
                // group keep their values.
                if (formattedRows.get(entryId) != null) {
                    DynamicObject formattedRow = formattedRows.get(entryId);
                    // CertificationGroupConstants.COPY_FIELDS decides which fields are copied; the
                    // reload selected only person, membername and membernumber on certcentry.
                    for (String copyField : CertificationGroupConstants.COPY_FIELDS) {
                        row.set(copyField, formattedRow.get(copyField));
                    }
                }
            });
        }
        // The groups are saved whole, so the copied values are written through the parent records.
        certGroupDomainService.saveCerGroup(cerGroups);
    }

}
