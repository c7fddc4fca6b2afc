/*
 * Exercises TenureApplicationService, HrpiService and HspmService against rows seeded from
 * single-quoted JSON fixtures. Each test reads back the entities the services write, mainly
 * tdcs_tenurerelation and tdcs_dismissrelation through HRBaseServiceHelper. The tenure tests check
 * that each post, whether a position, a job or a standard position, ends with exactly one relation
 * row that later calls update rather than duplicate. The personnel-change tests check the
 * taskStatus and taskInfo the consumers put into the caller's map. The remaining tests cover the
 * performance grid save, lookups and failure fallbacks in the hrpi facade, and the primary roster
 * file from hspm.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.TenureApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.application.external.HspmService;
import kd.tdc.tdcs.bussiness.servicehelper.TDCConsumerServiceHelper;
import standin.Registry;

/** Tenure relations, the hrpi and hspm facades. */
public class TenureTest extends StoreTestCase {

    /** Person 1 (employee 11) holds a managed position in org 300 (primary), a job in 301 and a standard position in 302. */
    private static final String HR = "{'hrpi_person':[{'id':1,'name':'Zhang','number':'P001'},{'id':2,'name':'Li','number':'P002'}],"
        + "'hrpi_employee':[{'id':11,'person':{'id':1,'name':'Zhang'},'businessstatus':'1'},{'id':12,'person':{'id':2,'name':'Li'},'businessstatus':'0'}],"
        + "'hrpi_empposorgrel':[{'id':101,'person':{'id':1},'employee':{'id':11},'depemp':{'id':201},'adminorg':{'id':300},'position':{'id':400},"
        + "'apositiontype':'1','isprimary':'1','iscurrentversion':'1','businessstatus':'1','datastatus':'1','startdate':'2020-01-01'},"
        + "{'id':102,'person':{'id':1},'employee':{'id':11},'depemp':{'id':202},'adminorg':{'id':301},'job':{'id':500},"
        + "'apositiontype':'2','isprimary':'0','iscurrentversion':'1','businessstatus':'1','datastatus':'1','startdate':'2019-01-01'},"
        + "{'id':103,'person':{'id':1},'employee':{'id':11},'depemp':{'id':203},'adminorg':{'id':302},'stdposition':{'id':600},"
        + "'apositiontype':'0','isprimary':'0','iscurrentversion':'1','businessstatus':'1','datastatus':'1','startdate':'2018-01-01'}],"
        + "'hr_position':[{'id':400,'positiontype':{'id':700,'ismanagetype':true}}],"
        + "'hr_job':[{'id':500,'jobseq':{'id':800}}],'hr_jobseq':[{'id':800,'ismanage':true}],"
        + "'hr_stdposition':[{'id':600,'positiontype':{'id':701}}],'hr_positiontype':[{'id':701,'ismanagetype':false}],"
        + "'hrpi_chgrecord':[{'id':5001,'entry':[{'employee':11,'person':1,'depemp':201,'chgmode':'0'}]},"
        + "{'id':5002,'entry':[{'employee':11,'person':1,'depemp':202,'chgmode':'2'},{'depemp':201,'chgmode':'2'}]},"
        + "{'id':5003,'entry':[{'employee':11,'person':1,'depemp':203,'chgmode':'0'}]},"
        + "{'id':5004,'entry':[{'employee':11,'person':1,'depemp':299,'chgmode':'0'}]}]}";

    /**
     * Both helpers only name an entity and are shared across all tests; every query through them
     * reads whatever the store holds when it runs.
     */
    private static final HRBaseServiceHelper RELATION = new HRBaseServiceHelper("tdcs_tenurerelation");
    private static final HRBaseServiceHelper DISMISS = new HRBaseServiceHelper("tdcs_dismissrelation");

    /**
     * JUnit builds a new test instance per test method, so each test gets its own service object.
     */
    private final TenureApplicationService tenure = new TenureApplicationService();

    /**
     * Pairs consecutive arguments as key then value, so map("a", 1, "b", 2) gives {a=1, b=2}. An
     * odd count fails with ArrayIndexOutOfBoundsException on the last key, a non-String key fails
     * the cast, and a repeated key keeps its later value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * An empty select-field string with null filters is how these tests read every row of an
     * entity; taking [0] of the result relies on the entity holding a single row at that point.
     */
    private static DynamicObject[] rows(HRBaseServiceHelper helper) {
        return helper.query("", null);
    }

    @Test
    public void appointmentWritesOneRelationPerPostByNominateAndMessage() {
        seed(HR);
        // nominate on an assignment with no relation yet: the relation is built from the assignment
        ApiResult result = (ApiResult) call("TenureApplicationService",
            "updateRelationalConfig4Nominate", map("empposrel", 101L, "person", 1L, "adminorg", 300L, "employee", 11L, "appointid", 9001L));
        assertTrue(result.getSuccess());
        assertEquals("任命任职经历管理关系表更新成功。", result.getData().toString());
        // The map names the assignment but no position, so the positiontype "1" and position 400
        // asserted below must come from assignment 101 in the fixture.
        DynamicObject created = rows(RELATION)[0];
        assertEquals("1", created.getString("positiontype"));
        assertEquals(400L, created.getLong("position"));
        assertEquals(11L, created.getLong("employee"));
        assertEquals(9001L, created.getLong("appointid"));
        assertFalse(created.getBoolean("ispull"));
        assertEquals(1L, created.getLong("creator"));

        // job-based, no assignment id: inserted, then found by person + org + job and updated
        tenure.updateRelationalConfig4Nominate(map("person", 1L, "adminorg", 301L, "employee", 11L, "job", 500L, "positiontype", "2", "appointid", 9002L));
        tenure.updateRelationalConfig4Nominate(map("person", 1L, "adminorg", 301L, "employee", 11L, "job", 500L, "positiontype", "2", "appointid", 9003L));
        DynamicObject[] jobRows = RELATION.query("", new QFilter[]{new QFilter("job", "=", 500L)});
        assertEquals(1, jobRows.length);
        assertEquals(9003L, jobRows[0].getLong("appointid"));

        // standard-position-based through the message path: keyed on the assignment too
        Map<String, Object> message = map("person", 1L, "adminorg", 302L, "employee", 11L, "standardposition", 600L, "positiontype", "0", "empposrel", 103L);
        // The same map is sent twice, gaining appointid 9004 in between; the row stays keyed to
        // assignment 103, so the second message updates it instead of adding one.
        tenure.updateRelationalConfig4Message(message);
        message.put("appointid", 9004L);
        tenure.updateRelationalConfig4Message(message);
        DynamicObject[] stdRows = RELATION.query("", new QFilter[]{new QFilter("standardposition", "=", 600L)});
        assertEquals(1, stdRows.length);
        assertEquals(103L, stdRows[0].getLong("empposrel"));
        assertEquals(9004L, stdRows[0].getLong("appointid"));

        // a nomination on that assignment now updates the relation it finds
        tenure.updateRelationalConfig4Nominate(map("empposrel", 103L, "employee", 11L, "appointid", 9005L));
        assertEquals(9005L, RELATION.queryOne("", stdRows[0].getLong("id")).getLong("appointid"));
        assertEquals(3, rows(RELATION).length);
        // an assignment that does not exist writes nothing
        assertTrue(tenure.updateRelationalConfig4Nominate(map("empposrel", 999L, "employee", 11L)).getSuccess());
        assertEquals(3, rows(RELATION).length);
    }

    @Test
    public void dismissalWritesOneDismissRelationPerPost() {
        seed(HR);
        ApiResult result = tenure.updateDismissRelationalConfig4Dismiss(map("empposrel", 101L, "person", 1L, "adminorg", 300L,
            "employee", 11L, "position", 400L, "positiontype", "1", "dismissid", 7001L));
        assertEquals("免职任职经历管理关系表更新成功。", result.getData().toString());
        // Same person, org, position and assignment as the first call, so the row is found again
        // and dismissid goes from 7001 to 7002.
        tenure.updateDismissRelationalConfig4Dismiss(map("empposrel", 101L, "person", 1L, "adminorg", 300L,
            "employee", 11L, "position", 400L, "positiontype", "1", "dismissid", 7002L));
        DynamicObject[] byPosition = DISMISS.query("", new QFilter[]{new QFilter("position", "=", 400L)});
        assertEquals(1, byPosition.length);
        assertEquals(7002L, byPosition[0].getLong("dismissid"));
        // Looking up by the new dismissid finds the row, while 7001 no longer matches anything
        // because it was overwritten, so that lookup returns null.
        assertEquals(7002L, tenure.queryDismissRelationByDismissId("id,dismissid", 7002L).getLong("dismissid"));
        assertNull(tenure.queryDismissRelationByDismissId("id", 7001L));

        // message path: job-based, the second message updates the same row
        Map<String, Object> message = map("person", 1L, "adminorg", 301L, "employee", 11L, "job", 500L, "positiontype", "2",
            "empposrel", 102L, "variationtypeid", 1030L);
        // Job-based message keyed on assignment 102; the second send changes only variationtypeid,
        // and the single job row carries 1040 afterwards.
        tenure.updateDismissRelationalConfig4Message(message);
        message.put("variationtypeid", 1040L);
        tenure.updateDismissRelationalConfig4Message(message);
        DynamicObject[] byJob = DISMISS.query("", new QFilter[]{new QFilter("job", "=", 500L)});
        assertEquals(1, byJob.length);
        assertEquals(1040L, byJob[0].getLong("variationtypeid"));

        // by employee + standard position
        tenure.updateDismissRelationalConfig(map("employee", 11L, "standardposition", 600L, "positiontype", "0", "dismissid", 7003L));
        tenure.updateDismissRelationalConfig(map("employee", 11L, "standardposition", 600L, "positiontype", "0", "dismissid", 7004L));
        DynamicObject[] byStd = DISMISS.query("", new QFilter[]{new QFilter("standardposition", "=", 600L)});
        assertEquals(1, byStd.length);
        assertEquals(7004L, byStd[0].getLong("dismissid"));
        assertEquals(3, rows(DISMISS).length);
    }

    @Test
    public void personnelChangeMessageWritesRelationAndReportsTaskResult() {
        seed(HR);
        // The task starts in status B so that the callback below has a visible change to make.
        seed("{'tdcs_coordinationmsg':[{'id':9000,'number':'EV-9'}],'tdcs_coordinationtask':[{'id':9001,'number':'T-9','taskstatus':'B'}]}");
        // the coordination task calls the consumer by registered name with the message and its result map
        Map<String, Object> coordination = map("taskId", 9001L, "execType", "1");
        // The second argument is the result map, which the consumer fills in place with taskStatus
        // and taskInfo. In these tests C follows a successful write, D follows a change record
        // that cannot be read, and E marks a message that cannot give a tenure.
        call("TenureApplicationService", "updateRelationalConfig",
            map("chgcategoryId", "1010", "recordId", 5001L), coordination);
        assertEquals("C", coordination.get("taskStatus"));
        assertEquals("任命任职经历管理关系表更新成功。", coordination.get("taskInfo").toString());
        // Record 5001 has one entry with depemp 201 and chgmode 0; depemp 201 belongs to
        // assignment 101, which is how position 400 and employee 11 reach the relation.
        DynamicObject relation = rows(RELATION)[0];
        assertEquals(101L, relation.getLong("empposrel"));
        assertEquals(400L, relation.getLong("position"));
        assertEquals(11L, relation.getLong("employee"));
        // the consumer's report reaches the coordination task through the callback
        TDCConsumerServiceHelper.callBackResult(new HRBaseServiceHelper("tdcs_coordinationmsg").queryOne(9000L), coordination);
        DynamicObject task = new HRBaseServiceHelper("tdcs_coordinationtask").queryOne(9001L);
        assertEquals("C", task.getString("taskstatus"));
        assertEquals("任命任职经历管理关系表更新成功。", task.getString("taskexecinfo"));

        // a turnover ends the tenure of the primary assignment among the ended ones
        Map<String, Object> dismissal = new HashMap<>();
        // Record 5002 ends two assignments (depemp 202 and 201, both chgmode 2); the single
        // dismiss row is for 101, the primary one, and variationtypeid is taken from chgcategoryId
        // 1030.
        tenure.updateDismissRelationalConfig(map("chgcategoryId", 1030L, "recordId", 5002L), dismissal);
        assertEquals("C", dismissal.get("taskStatus"));
        assertEquals("免职任职经历管理关系表更新成功。", dismissal.get("taskInfo").toString());
        DynamicObject dismiss = rows(DISMISS)[0];
        assertEquals(101L, dismiss.getLong("empposrel"));
        assertEquals(1030L, dismiss.getLong("variationtypeid"));
        // a turnover is not an appointment: that consumer reports nothing
        Map<String, Object> untouched = new HashMap<>();
        // Category 1030 is not handled by the appointment consumer, so it returns without writing
        // anything into the result map.
        tenure.updateRelationalConfig(map("chgcategoryId", 1030L, "recordId", 5002L), untouched);
        assertTrue(untouched.isEmpty());

        // a change record hrpi does not know
        Map<String, Object> unknown = new HashMap<>();
        // Record 5999 is not seeded, so reading the change record fails and the status is D rather
        // than E.
        tenure.updateRelationalConfig(map("chgcategoryId", 1010L, "recordId", 5999L), unknown);
        assertEquals("D", unknown.get("taskStatus"));
        assertEquals("查询“人事事务变动记录信息”失败。", unknown.get("taskInfo").toString());
    }

    @Test
    public void personnelChangeMessagesThatCannotGiveATenureAreNotExecuted() {
        seed(HR);
        // Each row pairs a message with its expected info. The first has no category id, and 42 is
        // not a handled category. Record 5003 resolves through depemp 203 to standard position
        // 600, whose type 701 is not a management type. Record 5004 points at depemp 299, which no
        // assignment has.
        Object[][] cases = {
            {map("recordId", 5001L), "变动类型ID为空。"},
            {map("chgcategoryId", 42L, "recordId", 5001L), "当前不是待处理的变动类型。"},
            {map("chgcategoryId", 1020L, "recordId", 5003L), "仅管理岗可生成任期数据。"},
            {map("chgcategoryId", 1020L, "recordId", 5004L), "当前部门人无法查询到任职经历。"}};
        for (Object[] c : cases) {
            Map<String, Object> coordination = new HashMap<>();
            // Unchecked cast from the Object[] table back to the message map.
            tenure.updateRelationalConfig((Map<String, Object>) c[0], coordination);
            assertEquals("E", coordination.get("taskStatus"));
            assertEquals(c[1], coordination.get("taskInfo").toString());
        }
        // a job whose sequence is not a management one
        seed("{'hrpi_chgrecord':[{'id':5005,'entry':[{'employee':11,'person':1,'depemp':202,'chgmode':'0'}]}]}");
        // Record 5005 leads to assignment 102 and job 500, whose sequence 800 carries the
        // management flag; deleting that sequence row leaves the job without one, so it is refused
        // like a non-management post.
        new HRBaseServiceHelper("hr_jobseq").deleteOne(800L);
        Map<String, Object> coordination = new HashMap<>();
        tenure.updateRelationalConfig(map("chgcategoryId", 1010L, "recordId", 5005L), coordination);
        assertEquals("仅管理岗可生成任期数据。", coordination.get("taskInfo").toString());
        // None of the refused messages above wrote a relation.
        assertEquals(0, rows(RELATION).length);
    }

    @Test
    public void relationsAreReadByAppointIdAndAssignmentsAndOutRecordsDeleted() {
        // Relation 3 has no appointid, and 101 and 103 are the only assignments asked for below,
        // so the lookup returns rows 1 and 3.
        seed("{'tdcs_tenurerelation':[{'id':1,'appointid':9001,'empposrel':101},{'id':2,'appointid':9002,'empposrel':102},{'id':3,'empposrel':103}],"
            + "'tdcs_outreprecord':[{'id':1},{'id':2}]}");
        // A matching appointid returns that row with the listed fields, and an unknown one returns
        // null.
        assertEquals(2L, tenure.queryRelationByAppointId("id,appointid", 9002L).getLong("id"));
        assertNull(tenure.queryRelationByAppointId("id", 9999L));
        assertEquals(2, tenure.queryRelationalByEmpPosRelId(Arrays.asList(101L, 103L)).length);
        // Deleting out-record 1 by registered name must leave only record 2 behind.
        call("TenureApplicationService", "deleteOutRepRecord", 1L);
        DynamicObject[] left = new HRBaseServiceHelper("tdcs_outreprecord").query("", null);
        assertEquals(1, left.length);
        assertEquals(2L, left[0].getLong("id"));
    }

    @Test
    public void performanceGridSaveAddsUpdatesAndDeletesManualRows() {
        // Row 1 carries an earlier creator and timestamps so the update can be shown to keep the
        // creator and advance the modify time; row 2 is the one the deletion list removes.
        seed("{'tdcs_performance':[{'id':1,'employee':11,'source':'10','score':70,'creator':{'id':5},'createtime':'2020-01-01',"
            + "'modifier':{'id':5},'modifytime':'2020-01-01'},{'id':2,'employee':11,'source':'10','score':60}]}");
        // The grid holds a new manual row with no performance id, an edit of performance 1, and a
        // source-20 row. The end count of two shows that row 2 is deleted, the new row is inserted
        // and the source-20 row is not stored: 2 − 1 + 1 = 2.
        DynamicObjectCollection grid = new DynamicObjectCollection("entryentity");
        DynamicObject added = grid.addNew();
        added.set("source", "10");
        added.set("score", new BigDecimal("90"));
        added.set("checkname", "2024");
        DynamicObject changed = grid.addNew();
        changed.set("performance", 1L);
        changed.set("source", "10");
        changed.set("score", new BigDecimal("85"));
        DynamicObject system = grid.addNew();
        system.set("source", "20");
        system.set("score", new BigDecimal("50"));
        // The deletion list is a Java-serialized ArrayList of ids encoded as Base64, and save has
        // to decode it back.
        String deleted = SerializationUtils.serializeToBase64(new ArrayList<>(Collections.singletonList(2L)));

        assertTrue(tenure.save(grid, 11L, deleted));
        HRBaseServiceHelper performance = new HRBaseServiceHelper("tdcs_performance");
        assertEquals(2, performance.query("", null).length);
        DynamicObject updated = performance.queryOne("", 1L);
        assertEquals(85, updated.getInt("score"));
        // The creator stays 5 from the seeded row while the modifier becomes 1.
        assertEquals(5L, updated.getLong("creator"));
        assertEquals(1L, updated.getLong("modifier"));
        assertTrue(updated.getDate("modifytime").after(updated.getDate("createtime")));
        // The inserted row is found by its checkname; its employee comes from the 11L passed to
        // save, not from the grid row.
        DynamicObject inserted = performance.queryOne("", new QFilter[]{new QFilter("checkname", "=", "2024")});
        assertEquals(90, inserted.getInt("score"));
        assertEquals(11L, inserted.getLong("employee"));

        // an unreadable deletion list fails the save and leaves the rows as they were
        changed.set("score", new BigDecimal("10"));
        // The changed row now asks for score 10, but the deletion list cannot be decoded, so save
        // returns false and performance 1 keeps 85.
        assertFalse(tenure.save(grid, 11L, "not base64"));
        assertEquals(85, performance.queryOne("", 1L).getInt("score"));
        assertEquals(2, performance.query("", null).length);
    }

    @Test
    public void hrpiFacadeAnswersFromPersonnelRows() {
        // Joining five years and one day ago guarantees five full years have passed whatever today
        // is, which the service-age check near the end relies on.
        Calendar joined = Calendar.getInstance();
        joined.add(Calendar.YEAR, -5);
        joined.add(Calendar.DAY_OF_MONTH, -1);
        seed(HR);
        seed("{'hrpi_personuserrel':[{'id':1,'person':{'id':1},'user':1001},{'id':2,'person':{'id':2},'user':1002}],"
            + "'hrpi_workrole':[{'id':1,'adminorg':{'id':300},'person':{'id':2,'name':'Li'},'ismaincharge':'1'},"
            + "{'id':2,'adminorg':{'id':300},'person':{'id':1,'name':'Zhang'},'ismaincharge':'0'}],"
            + "'hrpi_perserlen':[{'id':1,'employee':{'id':11},'adjustcomtime':1.5,'firstjoincomdate':'"
            + new SimpleDateFormat("yyyy-MM-dd").format(joined.getTime()) + "'}],"
            + "'hrpi_pereduexp':[{'id':1,'person':{'id':1},'education':{'id':2,'name':'Master'},'ishighestdegree':'1'},"
            + "{'id':2,'person':{'id':1},'education':{'id':1,'name':'Bachelor'},'ishighestdegree':'0'}],"
            + "'hrpi_empjobrel':[{'id':1,'employee':{'id':11},'iscurrentversion':'1'}]}");
        HrpiService hrpi = new HrpiService();
        // Each id maps to its employee's businessstatus: 11 has 1 and maps to true, 12 has 0 and
        // maps to false.
        Map<Object, Object> status = hrpi.checkEmployeeStatus(Arrays.asList(11L, 12L));
        assertEquals(true, status.get(11L));
        assertEquals(false, status.get(12L));
        assertEquals("Zhang", hrpi.getPersonInfo(1L).get("name"));
        assertEquals("P002", hrpi.getPersonBaseInfo(2L).get("number"));
        assertEquals(2, hrpi.listPersonInfo(Arrays.asList(1L, 2L)).size());
        Map<String, Object> employee = hrpi.getEmployee(11L);
        // The person reference is split in two, with its name under person and its id under
        // person_id.
        assertEquals("Zhang", employee.get("person"));
        assertEquals(1L, employee.get("person_id"));
        assertEquals(2, hrpi.listEmployees(Arrays.asList(11L, 12L)).size());
        List<Map<String, Object>> degrees = hrpi.listBatchPropPersonAttach(Collections.singletonList(1L), "person,education",
            new QFilter("ishighestdegree", "=", "1"), "hrpi_pereduexp");
        assertEquals(2L, degrees.get(0).get("education"));
        assertEquals(1, hrpi.listBatchPropEmployeeAttach(Collections.singletonList(11L), "employee,adjustcomtime", "hrpi_perserlen").size());
        assertEquals(11L, hrpi.getPersonInfoByUserId(1001L).get("employee"));
        assertTrue(hrpi.getPersonInfoByUserId(4242L).isEmpty());
        // Org 300 has two work roles, and only Li's has ismaincharge set, so Li (person 2) is the
        // main charge.
        assertEquals(2L, hrpi.getMainChargeInfoByOrg(300L).get(0).get("person_id"));
        // Depemp 201 sits in org 300, so its direct superior is that org's main charge, Li.
        assertEquals("Li", hrpi.getDirectSuperiorByDepempId(201L).get(201L).get(0).get("person"));
        // The primary assignment comes back as its depemp id in String form; person 2 has no
        // assignment, which gives the empty string checked below.
        assertEquals("201", hrpi.getPrimaryEmposorgrels(1L));
        assertEquals(2L, hrpi.getSupervisor(1L).get("person_id"));
        assertEquals("", hrpi.getPrimaryEmposorgrels(2L));
        assertTrue(hrpi.getSupervisor(2L).isEmpty());
        Map<String, List<Long>> byPerson = new HashMap<>();
        byPerson.put("person", Arrays.asList(1L, 2L));
        // The helper sorts the result before comparing, so the order in which user ids come back
        // does not matter.
        assertEquals(Arrays.asList(1001L, 1002L), sorted(hrpi.getUserIdByPersonInfo(byPerson)));
        assertEquals(Collections.singletonList(1002L), hrpi.getUserIdFromPersonId(2L, "person"));
        // With type employee, id 11 resolves to person 1 and then to user 1001.
        assertEquals(Collections.singletonList(1001L), hrpi.getUserIdFromPersonId(11L, "employee"));
        // The result is keyed by the user id as a String.
        assertEquals(1L, ((Map<?, ?>) hrpi.queryPersonInfoByUserIds(Collections.singletonList(1001L)).get("1001")).get("person"));
        assertEquals(201L, hrpi.getPrimaryEmpInfo(1L).get("depemp_id"));
        assertEquals(Long.valueOf(300L), hrpi.queryPrimaryEmpInfoByEmpIds(Collections.singletonList(11L)).get(11L).get("adminorg"));
        assertEquals(Long.valueOf(400L), HrpiService.queryPrimaryEmpInfoByEmpId(11L).get("position"));
        assertTrue(HrpiService.queryPrimaryEmpInfoByEmpId(12L).isEmpty());
        assertEquals(101L, hrpi.getPrimaryEmpPosOrgRelByPersonIds("id,person", Collections.singletonList(1L)).get(1L).get(0).getLong("id"));
        assertTrue(hrpi.getPrimaryEmpPosOrgRelByPersonIds("id", Collections.emptyList()).isEmpty());
        assertEquals(102L, hrpi.getEmpJobRelByEmpProsel("id,job", 102L).getLong("id"));
        // Five full years since firstjoincomdate plus adjustcomtime 1.5 gives 6.5; employee 12 has
        // no hrpi_perserlen row and gets 0.
        assertEquals(6.5, hrpi.getCompanyServiceAge(11L), 0.001);
        assertEquals(0, hrpi.getCompanyServiceAge(12L), 0.001);
        assertEquals("Master", hrpi.getEducation(1L).getString("education.name"));
        // The map is keyed by the employee id as a String.
        assertEquals(1, ((List<?>) hrpi.listEmpJobRel(Collections.singletonList(11L)).get("11")).size());
    }

    /**
     * Sorts the given list in place and returns it, so the list passed in must be mutable.
     */
    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void hrpiFailuresFallBackOrReachTheCaller() {
        // The registered handler throws for any hrpi service name. The first three calls catch the
        // failure and return empty results, while listBatchPropEmployeeAttach lets it reach the
        // caller; the message shows which service was asked for.
        Registry.register("hrpi", service -> {
            throw new KDException("service hrpi/" + service + " is unreachable");
        });
        HrpiService hrpi = new HrpiService();
        assertTrue(hrpi.getPersonInfo(1L).isEmpty());
        assertTrue(hrpi.listEmployees(Collections.singletonList(11L)).isEmpty());
        assertTrue(hrpi.checkEmployeeStatus(Collections.singletonList(11L)).isEmpty());
        try {
            hrpi.listBatchPropEmployeeAttach(Collections.singletonList(11L), "id", "hrpi_perserlen");
            fail();
        } catch (KDException e) {
            assertEquals("service hrpi/IHRPIEmployeeService is unreachable", e.getMessage());
        }
    }

    @Test
    public void hspmGivesThePrimaryRosterFile() {
        // Employee 11 has two roster files and only 901 is primary; employee 12 has none, so that
        // lookup returns null.
        seed("{'hspm_ermanfile':[{'id':900,'employee':11,'isprimary':'0','person':{'id':1,'name':'Zhang'}},"
            + "{'id':901,'employee':11,'isprimary':'1','person':{'id':1,'name':'Zhang'}}]}");
        DynamicObject file = new HspmService().getPrimaryErmanfFileByEmployeeId(11L);
        assertEquals(901L, file.getLong("id"));
        assertEquals("Zhang", file.getString("person.name"));
        assertNull(new HspmService().getPrimaryErmanfFileByEmployeeId(12L));
    }
}
