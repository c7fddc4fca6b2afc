/*
 * Tests the talent-pool application service and query helper over seeded store rows. Entry bills
 * create reserve talents, and exit bills or an employee's departure close them. A scheduled
 * refresh updates in-pool time, and several paths keep the stored inpoolnum of each
 * tdcs_talentpool in step with its talents. Further tests cover lookups, container form
 * parameters, the data-permission filter of the reserve-talent picker, and review results. Private
 * helpers build seed JSON for talents, bills and review maps, and poolNum re-reads a pool's stored
 * count after each step. Some calls go through call(...), which confirms that the registered
 * service names reach the same methods.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.ReviewResultApplicationService;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import standin.Store;
import standin.talp.ITALPService;

public class TalentPoolTest extends StoreTestCase {

    /**
     * JUnit 4 creates a new test instance per test method, so each test gets its own service
     * object.
     */
    private final TalentPoolApplicationService pools = new TalentPoolApplicationService();

    /**
     * The count is re-read from the store on each call, so it reflects the most recent save.
     */
    private static long poolNum(long poolId) {
        return row("tdcs_talentpool", poolId).getLong("inpoolnum");
    }

    /**
     * The days are subtracted in milliseconds and the result is formatted as yyyy-MM-dd. The long
     * literal keeps the product from overflowing: 25 * 86400000 = 2,160,000,000, which exceeds
     * Integer.MAX_VALUE.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * Dates are parsed with the store's own conversion, so they compare equal to the dates the
     * store parsed from seeded text.
     */
    private static Date date(String text) {
        return Store.toDate(text);
    }

    /** Bills of the talent-pool app, loaded as whole rows (references as objects). */
    private static DynamicObject[] bills(String rowsJson) {
        // Rows are appended to talp_entryexitpoolbase, and the query then returns every row of
        // that entity by id, including rows seeded by earlier calls in the same test.
        seed("{'talp_entryexitpoolbase':[" + rowsJson + "]}");
        return new HRBaseServiceHelper("talp_entryexitpoolbase").query("", null, "id");
    }

    /**
     * Person id is employee id plus 40, and inpooltime starts at 1. For example, talent(1, 11, 10,
     * "1", d) gives employee 11, person 51 and pool 10.
     */
    private static String talent(long id, long emp, long pool, String status, String into) {
        return "{'id':" + id + ",'employee':{'id':" + emp + "},'person':{'id':" + (emp + 40) + "},'talentpool':{'id':" + pool
            + "},'inpoolstatus':'" + status + "','intopooldate':'" + into + "','inpooltime':1}";
    }

    @Test
    public void entryBillsMakeReserveTalentsInTheirPool() {
        // Pool 10 starts with a stored count of 0.
        seed("{'tdcs_talentpool':[{'id':10,'inpoolnum':0}]}");
        // Both bills share a pool with create org 100 and group 5 and an entry date three days
        // back.
        String pool = "'talentpool':{'id':10,'createorg':{'id':100},'group':{'id':5}},'intopooldate':'" + daysAgo(3) + "'";
        DynamicObject[] entryBills = bills(
            "{'id':1,'billno':'RK-1','person':{'id':51,'name':'Li','number':'P51'},'employee':{'id':11}," + pool
                + ",'entryentity':[{'recommendid':7,'recommendreason':'good'}]},"
                + "{'id':2,'billno':'RK-2','person':{'id':52,'name':'Wang','number':'P52'},'employee':{'id':12}," + pool + "}");

        // The cast keeps varargs from spreading the array, so the method receives the whole bill
        // array as one argument.
        call("TalentPoolApplicationService", "generateReserveTalentColl", (Object) entryBills);
        Map<Long, List<DynamicObject>> byPool = new HashMap<>();
        byPool.put(10L, Arrays.asList(entryBills));
        // Adding by bill list increases the count by the list size: 0 + 2 = 2.
        pools.batchAddInPoolNum(byPool);

        DynamicObject[] talents = rows("tdcs_reservetalent", new QFilter("talentpool", "=", 10L),
            new QFilter("inpoolstatus", "=", "1"));
        assertEquals(2, talents.length);
        assertEquals(2, poolNum(10));
        // Rows are ordered by id, so the first talent comes from bill RK-1.
        DynamicObject li = talents[0];
        assertEquals("Li", li.getString("name"));
        assertEquals("P51", li.getString("number"));
        assertEquals("RK-1", li.getString("intobillno"));
        assertEquals(11L, li.getLong("employee.id"));
        // The org comes from the pool's create org, and the group comes from the pool's group.
        assertEquals(100L, li.getLong("org.id"));
        assertEquals(5L, li.getLong("group.id"));
        // The entry date is three days back, and in-pool time counts days since entry plus one: 3
        // + 1 = 4.
        assertEquals(4L, li.getLong("inpooltime"));
        // The creator is the context user set by StoreTestCase.
        assertEquals(1L, li.getLong("creator"));
        // The bill's recommendation rows are copied into the talent's entry entity.
        assertEquals(7L, li.getLong("entryentity.recommendid"));
        assertEquals("good", li.getString("entryentity.recommendreason"));
        assertEquals("RK-2", talents[1].getString("intobillno"));
        // A bill without recommendation rows leaves the entry collection empty rather than null.
        assertTrue(talents[1].getDynamicObjectCollection("entryentity").isEmpty());

        // the batch form: every talent takes the batch bill's number and no recommendation rows
        DynamicObject batchBill = new DynamicObject("talp_entryexitpoolbatch");
        batchBill.set("billno", "PL-1");
        // The batch form receives the batch bill and the single bills it covers.
        pools.batchGenerateReserveTalentColl(batchBill, Collections.singletonList(entryBills[0]));
        DynamicObject[] batch = rows("tdcs_reservetalent", new QFilter("intobillno", "=", "PL-1"));
        assertEquals(1, batch.length);
        assertTrue(batch[0].getDynamicObjectCollection("entryentity").isEmpty());
        // The entry date is the same three days back, so in-pool time is again 4.
        assertEquals(4, TalentPoolQueryHelper.queryReserveTalentByIntoBillNo("PL-1").getInt("inpooltime"));
    }

    @Test
    public void exitBillsTakeTalentsOut() {
        // Pool 10 stores 2, and talents 1 and 2 are both in it.
        seed("{'tdcs_talentpool':[{'id':10,'inpoolnum':2}],'tdcs_reservetalent':[" + talent(1, 11, 10, "1", "2026-03-01")
            + "," + talent(2, 12, 10, "1", "2026-03-02") + "]}");
        // Both bills name talent 1, and CC-0 comes first, so CC-1 is applied last.
        DynamicObject[] exitBills = bills("{'id':3,'billno':'CC-0','reservetalent':{'id':1},'outofpooldate':'2026-03-01'},"
            + "{'id':4,'billno':'CC-1','reservetalent':{'id':1},'outofpooltype':{'id':3},'outofpooldate':'2026-03-03',"
            + "'outofpoolreason':'moved'}");

        // The cast again passes the array as one argument through the dispatcher.
        call("TalentPoolApplicationService", "updateReserveTalentColl", (Object) exitBills);
        Map<Long, List<DynamicObject>> byPool = new HashMap<>();
        byPool.put(10L, Collections.singletonList(exitBills[1]));
        // Only one bill is listed for pool 10, so the count drops 2 - 1 = 1.
        pools.batchSubtractInPoolNum(byPool);

        DynamicObject out = row("tdcs_reservetalent", 1);
        assertEquals("2", out.getString("inpoolstatus"));
        // the last bill naming a talent wins
        assertEquals("CC-1", out.getString("outofbillno"));
        assertEquals(3L, out.getLong("outofpooltype.id"));
        assertEquals("moved", out.getString("outofpoolreason"));
        // Entered 2026-03-01 and left 2026-03-03 is 2 days, plus one gives 3.
        assertEquals(3L, out.getLong("inpooltime"));
        assertEquals(11L, out.getLong("employee.id"));
        // Talent 2 is named by no bill in this call and stays in the pool.
        assertEquals("1", row("tdcs_reservetalent", 2).getString("inpoolstatus"));
        assertEquals(1, poolNum(10));
        // The out-of-pool check is by talent id.
        assertTrue(TalentPoolQueryHelper.reserveTalentIsOutPool(1));
        assertFalse(TalentPoolQueryHelper.reserveTalentIsOutPool(2));

        DynamicObject batchBill = new DynamicObject("talp_entryexitpoolbatch");
        batchBill.set("billno", "PC-1");
        // The query returns the two earlier bills plus the new one, all ordered by id, so index 2
        // is CC-2.
        DynamicObject bill = bills("{'id':5,'billno':'CC-2','reservetalent':{'id':2},'outofpooldate':'2026-03-02'}")[2];
        pools.updateReserveTalentColl(batchBill, Collections.singletonList(bill));
        // In the batch form, the out bill number is the batch bill's number, not CC-2.
        assertEquals("PC-1", row("tdcs_reservetalent", 2).getString("outofbillno"));
        // Entry and exit on the same day is 0 days, plus one gives 1.
        assertEquals(1L, row("tdcs_reservetalent", 2).getLong("inpooltime"));
    }

    @Test
    public void employeeWhoLeavesExitsEveryPool() {
        // Employee 13 is in pools 20 and 30 and has an older exited row in pool 20. Pool 30 stores
        // 0, so its decrement tests the floor. The quit bill LZ-1 supplies the contract end date.
        seed("{'tdcs_talentpool':[{'id':20,'inpoolnum':1},{'id':30,'inpoolnum':0}],'tdcs_reservetalent':["
            + talent(1, 13, 20, "1", "2026-01-01") + "," + talent(2, 13, 30, "1", "2026-01-01") + ","
            + talent(3, 13, 20, "2", "2025-01-01") + "],"
            + "'htm_quitapplybasebill':[{'id':9,'billno':'LZ-1','contractenddate':'2026-04-30'}]}");

        try {
            // An unknown quit bill number is refused before anything is written, as the two checks
            // after the catch confirm.
            pools.leaveExitPool(13L, "LZ-X");
            fail("an unknown quit application must be refused");
        } catch (KDBizException e) {
            assertEquals("离职申请单不存在。", e.getMessage());
        }
        assertEquals("1", row("tdcs_reservetalent", 1).getString("inpoolstatus"));
        assertEquals(1, poolNum(20));

        // The long and String arguments go through the dispatcher unchanged.
        call("TalentPoolApplicationService", "leaveExitPool", 13L, "LZ-1");
        for (long id : new long[]{1, 2}) {
            DynamicObject out = row("tdcs_reservetalent", id);
            assertEquals("2", out.getString("inpoolstatus"));
            // The out-of-pool date is taken from the quit bill's contract end date.
            assertEquals(date("2026-04-30"), out.getDate("outofpooldate"));
            // Every exited talent gets the same fixed out-of-pool type id.
            assertEquals(1758889381785133056L, out.getLong("outofpooltype"));
            assertEquals("员工离职，自动出池。", out.getString("outofpoolreason"));
            assertEquals(13L, out.getLong("employee.id"));
        }
        // The row that was already out is left untouched.
        assertNull(row("tdcs_reservetalent", 3).get("outofpooldate"));
        // both counts drop, and never below 0
        assertEquals(0, poolNum(20));
        assertEquals(0, poolNum(30));
        // nobody left in a pool: nothing more to do
        pools.leaveExitPool(13L, "LZ-1");
        assertEquals(0, poolNum(20));
    }

    @Test
    public void refreshInPoolTimeCountsDaysSinceEntry() {
        // Both talents entered ten days back; only talent 1 is still in the pool.
        seed("{'tdcs_reservetalent':[" + talent(1, 11, 10, "1", daysAgo(10)) + "," + talent(2, 12, 10, "2", daysAgo(10))
            + "]}");
        call("TalentPoolApplicationService", "refreshInPoolTime");
        // 10 days plus one gives 11.
        assertEquals(11L, row("tdcs_reservetalent", 1).getLong("inpooltime"));
        // Updated rows get the context user as modifier.
        assertEquals(1L, row("tdcs_reservetalent", 1).getLong("modifier"));
        // The out-of-pool talent is skipped: its time stays 1 and it gets no modifier.
        assertEquals(1L, row("tdcs_reservetalent", 2).getLong("inpooltime"));
        assertNull(row("tdcs_reservetalent", 2).get("modifier"));
    }

    @Test
    public void headCountAddAndSubtract() {
        // Pool 10 stores 5 but holds only 2 in-pool talents, because talent 3 has status "2".
        seed("{'tdcs_talentpool':[{'id':10,'inpoolnum':5},{'id':20,'inpoolnum':3}],'tdcs_reservetalent':["
            + talent(1, 11, 10, "1", "2026-01-01") + "," + talent(2, 12, 10, "1", "2026-01-01") + ","
            + talent(3, 13, 10, "2", "2026-01-01") + "]}");
        // the actual in-pool count wins over a stale stored one
        call("TalentPoolApplicationService", "checkAndAddInPoolNum", 10L);
        // The recount gives 2, plus one makes 3.
        assertEquals(3, poolNum(10));
        pools.checkAndSubtractInPoolNum(10L);
        // The recount gives 2, minus one makes 1.
        assertEquals(1, poolNum(10));
        pools.checkAndSubtractInPoolNum(20L);
        // Pool 20 has no in-pool talents, and 0 - 1 is held at 0.
        assertEquals(0, poolNum(20));
        pools.checkAndAddInPoolNum(999L);
        // An unknown pool id creates no row.
        assertEquals(2, rows("tdcs_talentpool").length);

        // The objects in the map are only counted, so one placeholder object repeated works as
        // well as real bills.
        DynamicObject a = new DynamicObject("x");
        Map<Long, List<DynamicObject>> byPool = new HashMap<>();
        byPool.put(10L, Arrays.asList(a, a));
        byPool.put(999L, Collections.singletonList(a));
        // The batch add uses the stored count without recounting: 1 + 2 = 3. Pool id 999 is
        // ignored.
        pools.batchAddInPoolNum(byPool);
        assertEquals(3, poolNum(10));
        byPool.put(10L, Arrays.asList(a, a, a, a));
        // 3 - 4 is held at 0.
        pools.batchSubtractInPoolNum(byPool);
        assertEquals(0, poolNum(10));
        assertEquals(2, rows("tdcs_talentpool").length);
    }

    @Test
    public void headCountRecountDirectAndThroughTheScheduler() {
        // Stored counts are 7, 3 and 9. The actual in-pool counts are 2 for pool 10 and 0 for
        // pools 20 and 30.
        seed("{'tdcs_talentpool':[{'id':10,'inpoolnum':7},{'id':20,'inpoolnum':3},{'id':30,'inpoolnum':9}],"
            + "'tdcs_reservetalent':[" + talent(1, 11, 10, "1", "2026-01-01") + "," + talent(2, 12, 10, "1", "2026-01-01")
            + "," + talent(3, 13, 20, "2", "2026-01-01") + "]}");
        // An empty id list recounts nothing.
        pools.updateInPoolNum(Collections.emptyList());
        assertEquals(7, poolNum(10));
        // Only the listed pools are recounted. Pool 30 keeps its stored 9, and pool 999 is
        // skipped.
        pools.updateInPoolNum(Arrays.asList(10L, 20L, 999L));
        assertEquals(2, poolNum(10));
        assertEquals(0, poolNum(20));
        assertEquals(9, poolNum(30));
        assertEquals(3, rows("tdcs_talentpool").length);

        seed("{'tdcs_reservetalent':[" + talent(4, 14, 30, "1", "2026-01-01") + "]}");
        // The schedule call dispatches a job that JobClient.DISPATCHED records, with the pool ids
        // joined by commas.
        call("TalentPoolApplicationService", "runUpdateInPoolNumSchedule", Arrays.asList(20L, 30L));
        JobInfo job = JobClient.DISPATCHED.get(JobClient.DISPATCHED.size() - 1);
        assertEquals("talp_updateinpoolnum_SKDJ_S", job.getNumber());
        assertEquals("20,30", job.getParams().get("poolIds"));
        // The dispatched job has already recounted pool 30 to its new single in-pool talent.
        assertEquals(1, poolNum(30));
        assertEquals(0, poolNum(20));
    }

    @Test
    public void nameNumberSyncAndQueries() {
        // Pool 10 has a limit of 2 and holds 2; pool 20 has a limit of 3; pool 30 has no limit.
        // Employee 11 is in pool 10 and out of pool 20, and employee 12 is in pool 10.
        seed("{'tdcs_talentpool':[{'id':10,'inpoolnum':2,'islimitpersonnum':'1','personnumlimit':2,'enable':'1',"
            + "'entryentity':[{'applyadminorg':{'id':100},'includelowlevel':'1'},{'applyadminorg':{'id':200},'includelowlevel':'0'}]},"
            + "{'id':20,'inpoolnum':2,'islimitpersonnum':'1','personnumlimit':3},{'id':30,'inpoolnum':9,'islimitpersonnum':'0'}],"
            + "'tdcs_reservetalent':[" + talent(1, 11, 10, "1", "2026-01-01") + "," + talent(2, 11, 20, "2", "2026-02-01")
            + "," + talent(3, 12, 10, "1", "2026-03-01") + "],"
            + "'tdcs_outofpooltype':[{'id':3,'name':'Left'}],"
            + "'talp_talentrecommend':[{'id':7,'talentpool':{'id':10},'billstatus':'B','recommendreason':'good'},"
            + "{'id':8,'talentpool':{'id':10},'billstatus':'C'}],"
            + "'talp_entryexitpoolbase':[{'id':5,'billno':'RK-9','talentpool':{'id':10},'billtype':'entry','billstatus':'A'}]}");
        DynamicObject talent1 = row("tdcs_reservetalent", 1);
        // Talent 1 gets recommendation 7 and is saved, so the lookup by recommendation id later
        // has a match.
        talent1.getDynamicObjectCollection("entryentity").addNew().set("recommendid", 7L);
        Store.save("tdcs_reservetalent", new DynamicObject[]{talent1});

        // Person 51 is employee 11 plus 40, so both of employee 11's talents are renamed; talent 3
        // belongs to person 52.
        pools.updateReserveTalentNameByPersonId("Zhao", 51L);
        call("TalentPoolApplicationService", "updateReserveTalentNumberByPersonId", "P51", 51L);
        assertEquals("Zhao", row("tdcs_reservetalent", 1).getString("name"));
        assertEquals("P51", row("tdcs_reservetalent", 2).getString("number"));
        assertNull(row("tdcs_reservetalent", 3).get("name"));
        // Syncing the name leaves the in-pool status unchanged.
        assertEquals("1", row("tdcs_reservetalent", 1).getString("inpoolstatus"));

        DynamicObject[] mine = pools.getReserveTalentByEmployeeId(11L, "id", "intopooldate desc", null);
        // Sorting by entry date descending puts talent 2 (February) before talent 1 (January).
        assertEquals(2L, mine[0].getLong("id"));
        assertEquals(2, mine.length);
        // The extra filter keeps only the in-pool talent.
        assertEquals(1, pools.getReserveTalentByEmployeeId(11L, "id", null, new QFilter("inpoolstatus", "=", "1")).length);
        assertEquals(3, pools.queryAllPools("id").length);

        assertEquals(2, TalentPoolQueryHelper.countInPoolTalentByPoolId(10L));
        assertTrue(TalentPoolQueryHelper.isExistsInPoolReserveTalent(10L, 12L));
        // Employee 11's talent in pool 20 is out, so no in-pool match is found.
        assertFalse(TalentPoolQueryHelper.isExistsInPoolReserveTalent(20L, 11L));
        // 2 in-pool talents meet the limit of 2, so pool 10 is full. Pool 20 has room under its
        // limit of 3, pool 30 has no limit, and an unknown pool is not full.
        assertTrue(TalentPoolQueryHelper.poolIsFull(10L));
        assertFalse(TalentPoolQueryHelper.poolIsFull(20L));
        assertFalse(TalentPoolQueryHelper.poolIsFull(30L));
        assertFalse(TalentPoolQueryHelper.poolIsFull(999L));
        // Only talent 1 carries recommendation 7 and is in the pool.
        assertEquals(1, TalentPoolQueryHelper.queryInPoolReserveTalentByRecommendIds("id",
            Collections.singleton(7L)).length);
        // Of pools 10 and 20, only talent 2 is out.
        assertEquals(1, TalentPoolQueryHelper.queryOutPoolReserveTalentByPoolIds("id", Arrays.asList(10L, 20L)).length);
        assertEquals("Left", TalentPoolQueryHelper.queryNameByTypeAndIds("tdcs_outofpooltype",
            Collections.singleton(3L))[0].getString("name"));
        assertEquals(0, TalentPoolQueryHelper.queryNameByTypeAndIds("tdcs_talentpool", Collections.singleton(10L)).length);
        // Only pool 10 has an entry row with includelowlevel "1", and its whole entry collection
        // comes back, including the "0" row.
        DynamicObject[] lowLevel = TalentPoolQueryHelper.includeLowLevelPools();
        assertEquals(1, lowLevel.length);
        assertEquals(2, lowLevel[0].getDynamicObjectCollection("entryentity").size());
        assertEquals("RK-9", TalentPoolQueryHelper.queryOriginalOneByBillNo("billno,talentpool", "RK-9").getString("billno"));

        // calls into the talent-pool app
        assertEquals("good", pools.queryRecommendInfoByIds("recommendreason", Arrays.asList(7L, 8L)).get(7L).get("recommendreason"));
        // Only one of pool 10's two recommendations is counted; they differ only in bill status.
        assertEquals(1, TalentPoolQueryHelper.countPendingRecommends(Collections.singletonList(10L)));
        // Counts are keyed by bill type.
        assertEquals(1, TalentPoolQueryHelper.countEntryExitPoolNumber(Collections.singletonList(10L)).get("entry"));
        TalentPoolQueryHelper.poolPermChange(Collections.singletonList(10L));
        // The last recorded permission change holds the list that was passed.
        assertEquals(Collections.singletonList(10L), ITALPService.POOL_PERM_CHANGES.get(ITALPService.POOL_PERM_CHANGES.size() - 1));
    }

    @Test
    public void containerFormsCarryTheirParameters() {
        Map<String, Object> custom = new HashMap<>();
        custom.put("reservetalent", 5L);
        // The arguments are target key, employee, person and page id.
        FormShowParameter person = TalentPoolApplicationService.buildPersonInfoFSP("panel", 11L, 51L, "page-1");
        assertEquals("tdcs_talentpoolpersoninfo", person.getFormId());
        assertEquals(11L, (long) person.getCustomParam("employee"));
        assertEquals(51L, (long) person.getCustomParam("person"));
        assertEquals("page-1", person.getCustomParam("pageId"));
        FormShowParameter pool = TalentPoolApplicationService.buildTalentPoolInfoFSP("panel", 10L);
        assertEquals("tdcs_talentpoolbaseinfo", pool.getFormId());
        assertEquals(10L, (long) pool.getCustomParam("talentpool"));
        FormShowParameter[] all = {person, pool, TalentPoolApplicationService.buildInPoolInfoFSP("panel", custom),
            TalentPoolApplicationService.buildOutPoolInfoFSP("panel", custom),
            TalentPoolApplicationService.buildRecommendInfoFSP("panel", custom)};
        String[] ids = {"tdcs_inpoolinfo", "tdcs_outpoolinfo", "tdcs_recommendinfo"};
        // All five forms open in the "panel" container in view status. The last three take their
        // form ids from ids[i - 2] and carry the custom reservetalent value.
        for (int i = 0; i < all.length; i++) {
            assertEquals("panel", all[i].getOpenStyle().getTargetKey());
            assertEquals(ShowType.InContainer, all[i].getOpenStyle().getShowType());
            assertEquals(OperationStatus.VIEW, all[i].getStatus());
            if (i >= 2) {
                assertEquals(ids[i - 2], all[i].getFormId());
                assertEquals(5L, (long) all[i].getCustomParam("reservetalent"));
            }
        }
    }

    /**
     * The current user is changed in the shared request context before the filter is applied;
     * StoreTestCase resets it before the next test.
     */
    private static BeforeF7SelectEvent pick(long user) {
        RequestContext.get().setCurrUserId(user);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new ListShowParameter());
        TalentPoolQueryHelper.setReserveTalentF7Filter(event);
        return event;
    }

    /**
     * Tree filters live on the list show parameter, not on the event.
     */
    private static List<QFilter> tree(BeforeF7SelectEvent event) {
        return ((ListShowParameter) event.getFormShowParameter()).getTreeFilterParameter().getQFilters();
    }

    @Test
    public void reserveTalentPickerFollowsDataPermission() {
        String rule = "'entity':'tdcs_reservetalent','permitem':'47150e89000000ac'";
        // Pools 10 and 20 share the name A under orgs 100 and 200, and pool 30 is named B. User 1
        // is a super user with two rules, user 2 is granted org 100, user 4 is granted org 0, and
        // user 3 has no rule.
        seed("{'tdcs_talentpool':[{'id':10,'name':'A','createorg':{'id':100}},{'id':20,'name':'A','createorg':{'id':200}},"
            + "{'id':30,'name':'B','createorg':{'id':100}}],'bos_user':[{'id':1,'issuperuser':true}],"
            + "'perm_datarule':[{'user':1," + rule + ",'property':'talentpool.name','cp':'=','value':'A'},"
            + "{'user':1," + rule + ",'property':'group.number','cp':'=','value':'T1'},"
            + "{'user':2," + rule + ",'property':'talentpool.name','cp':'=','value':'A'},"
            + "{'user':4," + rule + ",'property':'talentpool.name','cp':'=','value':'A'}],"
            + "'perm_userperm':[{'user':2," + rule + ",'org':100},{'user':4," + rule + ",'org':0}]}");

        // all orgs: the rule's pool condition picks pools by name alone
        BeforeF7SelectEvent all = pick(1L);
        // The group rule becomes a single list filter.
        assertEquals(1, all.getCustomQFilters().size());
        QFilter listRule = all.getCustomQFilters().get(0);
        // The group.number rule is applied as a group.name filter with a nested groupid.number
        // condition.
        assertEquals("group.name", listRule.getProperty());
        assertEquals("groupid.number", listRule.getNests(true).get(0).getFilter().getProperty());
        List<QFilter> allTree = tree(all);
        // The tree gets a name "in" filter and an id filter covering both pools named A.
        assertEquals(2, allTree.size());
        assertEquals("name", allTree.get(0).getProperty());
        assertEquals("in", allTree.get(0).getCP());
        assertEquals(Arrays.asList(10L, 20L), allTree.get(1).getValue());

        // limited to org 100: only that org's pool of the name
        List<QFilter> someTree = tree(pick(2L));
        // The org grant adds a third filter, which narrows the ids to pool 10.
        assertEquals(3, someTree.size());
        assertEquals(Collections.singletonList(10L), someTree.get(2).getValue());

        // granted every org: no org restriction, as for a super user
        assertEquals(Arrays.asList(10L, 20L), tree(pick(4L)).get(1).getValue());

        // no rule: nothing added
        BeforeF7SelectEvent none = pick(3L);
        // Without a rule, neither the list nor the tree gets any filter.
        assertTrue(none.getCustomQFilters().isEmpty());
        assertTrue(tree(none).isEmpty());
    }

    /**
     * The activity id is the string "70", the person is employee plus 40, the activity name is
     * JSON keyed by locale, and the grid tag is "g" plus the file id.
     */
    private static Map<String, Object> review(long file, String mapKey, long employee, String finish) {
        Map<String, Object> map = new HashMap<>();
        map.put("talentfile", file);
        map.put("activityid", "70");
        map.put("mapkey", mapKey);
        map.put("employee", employee);
        map.put("person", employee + 40);
        map.put("actfinishdate", finish);
        map.put("activityname", "{\"zh_CN\":\"2026 review\"}");
        map.put("isdefaultmap", "1");
        map.put("gridmap_tag", "g" + file);
        map.put("adminorg", 100L);
        return map;
    }

    @Test
    public void reviewResultsAreAddedUpdatedAndQueried() {
        // Result 1 (file 7, mapkey m1, creator 9) will be updated. Result 2 uses mapkey m2 and is
        // not a default map.
        seed("{'tdcs_reviewresult':[{'id':1,'talentfile':7,'activityid':70,'mapkey':'m1','employee':11,'positionnumber':'P1',"
            + "'actfinishdate':'2026-01-10 00:00:00','isdefaultmap':'1','adminorg':100,'creator':9},"
            + "{'id':2,'talentfile':5,'activityid':70,'mapkey':'m2','employee':15,'actfinishdate':'2026-03-01 00:00:00',"
            + "'isdefaultmap':'0','adminorg':100}]}");
        Map<String, Object> existing = review(7, "m1", 11, "2026-02-01 00:00:00");
        existing.put("positionnumber", "P2");
        // A file id of 0 with no finish date is not stored, as the count of 3 below shows.
        Map<String, Object> noFile = review(0, "m1", 13, null);
        // The list is wrapped in an ArrayList so it is mutable.
        List<Map<String, Object>> data = new ArrayList<>(Arrays.asList(existing, review(8, "m1", 12, "2026-02-01 00:00:00"), noFile));

        call("ReviewResultApplicationService", "generateReviewResultData", data);
        DynamicObject[] results = rows("tdcs_reviewresult");
        // The three rows are updated result 1, untouched result 2 and the new file 8.
        assertEquals(3, results.length);
        DynamicObject updated = results[0];
        assertEquals("P2", updated.getString("positionnumber"));
        // The update keeps the stored finish date 2026-01-10 rather than taking 2026-02-01.
        assertEquals(date("2026-01-10"), updated.getDate("actfinishdate"));
        // The original creator 9 is kept, and the modifier becomes the context user.
        assertEquals(9L, updated.getLong("creator"));
        assertEquals(1L, updated.getLong("modifier"));
        DynamicObject added = results[2];
        assertEquals(8L, added.getLong("talentfile"));
        assertEquals(70L, added.getLong("activityid"));
        // The JSON activity name is stored as a locale string.
        assertEquals("2026 review", added.getLocaleString("activityname").getLocaleValue());
        assertEquals(date("2026-02-01"), added.getDate("actfinishdate"));
        assertEquals(1L, added.getLong("creator"));

        // a bad row in the update undoes the add of the same call
        Map<String, Object> bad = review(7, "m1", 11, null);
        bad.put("sessionid", "x");
        try {
            // The first map would add file 9, and the second carries a sessionid that cannot be
            // parsed as a number.
            new ReviewResultApplicationService().generateReviewResultData(Arrays.asList(review(9, "m1", 14, null), bad));
            fail();
        } catch (NumberFormatException expected) {
            // the caller learns of the failure
        }
        // The count is still 3 and result 1 is unchanged, so the add from the failed call was not
        // kept.
        assertEquals(3, rows("tdcs_reviewresult").length);
        assertEquals("P2", row("tdcs_reviewresult", 1).getString("positionnumber"));

        ReviewResultApplicationService reviews = new ReviewResultApplicationService();
        assertEquals(1, reviews.listReviewResult(11L).length);
        // The date bound includes results finishing on that day and excludes later ones: file 8
        // finishes on 2026-02-01.
        assertEquals(0, reviews.listReviewResult(12L, date("2026-01-31")).length);
        assertEquals(1, reviews.listReviewResult(12L, date("2026-02-01")).length);

        DynamicObject latest = reviews.queryDefaultMapLatestReviewResult(Collections.singletonList(100L), 70L);
        // Among the default-map results in org 100 for activity 70, file 8 finishes latest
        // (February versus January).
        assertEquals("g8", latest.getString("gridmap_tag"));
        assertEquals("m1", latest.getString("mapkey"));
        // Org 200 has no results, so the query returns null.
        assertNull(reviews.queryDefaultMapLatestReviewResult(Collections.singletonList(200L), null));
        // Two m1 results exist in org 100: result 1 and file 8.
        assertEquals(2, reviews.queryReviewResults(Collections.singletonList(100L), 70L, "m1").length);
        assertEquals(0, reviews.queryReviewResults(Collections.singletonList(200L), 70L, "m1").length);
        // A null org list applies no org restriction.
        assertEquals(1, reviews.queryReviewResults(null, 70L, "m2").length);
    }
}
