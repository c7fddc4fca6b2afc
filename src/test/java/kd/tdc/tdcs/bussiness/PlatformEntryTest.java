/*
 * Checks that module services are reachable through ServiceFactory and through the platform
 * dispatcher, then exercises the smaller application services and query helpers against rows
 * seeded into the store. Before each test, StoreTestCase clears the store and the registry,
 * registers the factory under "tdcs" and sets user 1 in org 100. Each test seeds JSON rows, calls
 * a service directly or through call(...), and asserts on the returned objects or on rows read
 * back. No test relies on rows left by another.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.application.BizObjApplycationService;
import kd.tdc.tdcs.bussiness.application.CommCfgParamApplicationService;
import kd.tdc.tdcs.bussiness.application.CommFrameApplicationService;
import kd.tdc.tdcs.bussiness.application.JobGradeAssessApplicationService;
import kd.tdc.tdcs.bussiness.application.PerformanceApplicationService;
import kd.tdc.tdcs.bussiness.application.SucpEchelonApplicationService;
import kd.tdc.tdcs.bussiness.application.SucpReadyApplicationService;
import kd.tdc.tdcs.bussiness.application.SucpTargetApplicationService;
import kd.tdc.tdcs.bussiness.application.SucpTypeApplicationService;
import kd.tdc.tdcs.bussiness.domain.coordination.service.CoordTaskLogDomainService;
import kd.tdc.tdcs.bussiness.queryhelper.BosQueryHelper;

/** Platform entry and the small services. */
public class PlatformEntryTest extends StoreTestCase {

    @Test
    public void serviceFactoryFindsServicesByNameAndClassAndRejectsUnknownNames() {
        // Lookup by registered name and lookup by class must both yield an instance of the
        // expected service type.
        assertTrue(ServiceFactory.getService("CommCfgParamApplicationService") instanceof CommCfgParamApplicationService);
        assertTrue(ServiceFactory.getService(PerformanceApplicationService.class) instanceof PerformanceApplicationService);
        // The no-register lookup also yields the query helper, so the helper can be reached by its
        // class alone.
        assertTrue(ServiceFactory.getServiceNoNeedRegister(BosQueryHelper.class) instanceof BosQueryHelper);
        // The registered name differs from the class name here, so a registered name need not
        // match its implementing class.
        assertTrue(ServiceFactory.getService("CommOrgFrameApplicationService") instanceof CommFrameApplicationService);
        try {
            ServiceFactory.getService("NoSuchService");
            fail();
        } catch (RuntimeException e) {
            // The message embeds the requested name, so a caller can see which lookup failed.
            assertEquals("未找到NoSuchService对应的服务实现。", e.getMessage());
        }
        // a registered name whose class is absent fails with the same message and a cause
        try {
            ServiceFactory.getService("HaosService");
            fail();
        } catch (RuntimeException e) {
            assertEquals("未找到HaosService对应的服务实现。", e.getMessage());
            // The messages match, so the ClassNotFoundException cause is what tells a
            // registered-but-missing class apart from a wholly unknown name.
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void dispatcherReachesModuleServiceByRegisteredName() {
        // The parameter starts at "0", so a true result below can only come from the set made
        // through the dispatcher.
        seed("{'tdcs_cfgparam':[{'id':1,'number':'needattentionreason','value':'0'}]}");
        // Arguments go through the dispatcher as plain strings, the way the platform invokes the
        // service by name.
        call("CommCfgParamApplicationService", "setConfigParam", "needattentionreason", "1");
        // The typed getter turns the stored "1" into Boolean.TRUE, which shows the set was saved
        // before the read.
        assertEquals(Boolean.TRUE, call("CommCfgParamApplicationService", "getNeedReason"));
    }

    @Test
    public void successionListsFilterAndOrder() {
        // T2 is disabled, and the index values are deliberately out of number order, so each
        // ordering assertion below depends on the sort and not on insertion order.
        seed("{'tdcs_sucptype':[{'id':1,'number':'T1','enable':'1'},{'id':2,'number':'T2','enable':'0'}],"
            + "'tdcs_sucpready':[{'id':3,'number':'R1','index':2},{'id':4,'number':'R2','index':1}],"
            + "'tdcs_sucpechelon':[{'id':5,'number':'E1','index':1},{'id':6,'number':'E2','index':2}],"
            + "'tdcs_sucptarget':[{'id':7,'number':'G1'}]}");
        QFilter[] enabled = {new QFilter("enable", "=", "1")};
        // Only T1 has enable "1", so the filter leaves one row.
        assertEquals(1, new SucpTypeApplicationService().query("id,number", enabled).length);
        // Sorting ascending by index puts R2 (index 1) ahead of R1 (index 2).
        assertEquals("R2", new SucpReadyApplicationService().query("id,number", null, "index")[0].getString("number"));
        // "index desc" reverses the order, so E2 (index 2) comes first.
        assertEquals("E2", new SucpEchelonApplicationService().query("id,number", null, "index desc")[0].getString("number"));
        // A null order-by is accepted, and the number filter alone picks G1.
        assertEquals(1, new SucpTargetApplicationService().query("id", new QFilter[]{new QFilter("number", "=", "G1")}, null).length);
    }

    @Test
    public void performanceAndJobGradeRecordsOfAnEmployee() throws ParseException {
        // Employee 10 has two yearly records and one monthly record; employee 11 has one yearly
        // record. This lets the query show filtering by both employee and range type.
        seed("{'tdcs_performance':[{'id':1,'employee':10,'rangetype':'year','check_enddate':'2023-12-31','score':80},"
            + "{'id':2,'employee':10,'rangetype':'year','check_enddate':'2024-12-31','score':90},"
            + "{'id':3,'employee':10,'rangetype':'month','check_enddate':'2024-06-30'},{'id':4,'employee':11,'rangetype':'year'}],"
            + "'tdcs_jobgrade':[{'id':5,'employee':10,'jobgrade':'P5','assessdate':'2024-03-01'},"
            + "{'id':6,'employee':10,'jobgrade':'P6','assessdate':'2025-03-01'},{'id':7,'employee':11,'assessdate':'2024-03-01'}]}");
        DynamicObject[] perf = new PerformanceApplicationService().listPerformanceByEmployee(10L, "year");
        // Only employee 10's two yearly rows match; the monthly row and employee 11's row are
        // excluded.
        assertEquals(2, perf.length);
        // The first record has score 90, which is the 2024 record, so results come latest end date
        // first.
        assertEquals(90, perf[0].getInt("score"));

        Map<String, Object> param = new HashMap<>();
        param.put("employee", 10L);
        param.put("enddate", "2024-12-31");
        // The end date 2024-12-31 excludes the 2025-03-01 assessment, and the employee filter
        // drops row 7, which leaves P5.
        List<Map<String, Object>> records = new JobGradeAssessApplicationService().queryTjgaRecordInfos(param);
        assertEquals(1, records.size());
        assertEquals("P5", records.get(0).get("jobgrade"));
        // The assessment date comes back as a yyyy-MM-dd string, not as a Date.
        assertEquals("2024-03-01", records.get(0).get("assessdate"));
        param.put("startdate", "not a date");
        try {
            new JobGradeAssessApplicationService().queryTjgaRecordInfos(param);
            fail();
        } catch (ParseException expected) {
            // the date bounds are parsed, so a bad one surfaces to the caller
        }
    }

    @Test
    public void configurationParametersAreSetAndReadThroughTheTypedGetters() {
        // The seeded values carry deliberate spacing: "a, b" has a space after the comma, the pool
        // flag is " 1" with a leading space, and the expand filter ends in a space. The getters
        // below show how much of that text each one trims.
        seed("{'tdcs_cfgparam':[{'id':1,'number':'talentsearch_cardprops','value':'name=n1,dept=d1'},"
            + "{'id':2,'number':'talentdetailview','value':'a, b'},{'id':3,'number':'talentsearch_enable_talentpool','value':' 1'},"
            + "{'id':4,'number':'tdcs_talentsearch_expandfilter','value':'12,3 '},{'id':5,'number':'search_his_record_size','value':'5'}]}");
        CommCfgParamApplicationService service = new CommCfgParamApplicationService();
        Map<String, String> card = service.getCardPropsConfigParam();
        assertEquals("n1", card.get("name"));
        assertEquals("d1", card.get("dept"));
        // The list is split on the comma without trimming, so the second item keeps its leading
        // space.
        assertEquals(Arrays.asList("a", " b"), service.getTalentDetailViewConfigParam());
        // " 1" does not count as enabled, while the exact "1" set next does, so the check compares
        // the untrimmed value.
        assertFalse(service.hasTalentpool());
        service.setConfigParam("talentsearch_enable_talentpool", "1");
        assertTrue(service.hasTalentpool());
        // The history size is returned as the raw string, not a number.
        assertEquals("5", service.getHisRecordDefaultSize());
        // The stored value "12,3 " reads as false for senior search and true for my-attention.
        assertFalse(service.getExpandFilterBySeniorSearch());
        assertTrue(service.getExpandFilterByMyAttention());
        // a parameter never set reads as null or false, and setting it creates nothing
        assertNull(service.getHyperlinkPropertiesConfigParam());
        assertFalse(service.hasAttention());
        service.setConfigParam("talentsearch_enable_attention", "1");
        // Setting a number with no row changes nothing, so the lookup still returns null.
        assertNull(service.getConfigParamByNumber("talentsearch_enable_attention"));
    }

    @Test
    public void businessObjectOwningApplicationOrTheDefault() {
        // tdcs_commorg points to application 77 "tdcs"; tdcs_orphan has no application.
        seed("{'tdcs_bizobj':[{'id':1,'number':'tdcs_commorg','bizapp':{'id':77,'number':'tdcs'}},{'id':2,'number':'tdcs_orphan'}]}");
        // The id comes back as the string "77", not a long.
        assertEquals("77", BizObjApplycationService.queryBizAppIdByBizObj("tdcs_commorg", "0"));
        assertEquals("tdcs", BizObjApplycationService.queryBizAppNumberByBizObj("tdcs_commorg", "x"));
        // A business object without an application falls back to the caller's default.
        assertEquals("x", BizObjApplycationService.queryBizAppNumberByBizObj("tdcs_orphan", "x"));
        // An unknown business object also yields the default, not null.
        assertEquals("0", BizObjApplycationService.queryBizAppIdByBizObj("unknown", "0"));
    }

    @Test
    public void systemUsersByIdAndByFilter() {
        // Only the first user has a phone, so a missing phone property on user 2 shows the field
        // list the query loads.
        seed("{'bos_user':[{'id':1,'name':'Admin','number':'admin','phone':'1'},{'id':2,'name':'Bo','number':'bo'}]}");
        DynamicObject user = BosQueryHelper.queryBosUser(2L);
        assertEquals("bo", user.getString("number"));
        // queryBosUser loads a fixed set of fields, and phone is not among them.
        assertFalse(user.containsProperty("phone"));
        // A missing id returns null rather than throwing.
        assertNull(BosQueryHelper.queryBosUser(3L));
        // "Ad%" matches the first user's name only.
        assertEquals(1, BosQueryHelper.queryBosUserByFilters(new QFilter[]{new QFilter("name", "like", "Ad%")}).length);
    }

    @Test
    public void committeeFrameReadAndUpdate() {
        seed("{'tdcs_commorgframe':[{'id':1,'name':'F1','total':0},{'id':2,'name':'F2','total':0}]}");
        CommFrameApplicationService service = new CommFrameApplicationService();
        DynamicObject frame = service.getCommFrameById(1L)[0];
        frame.set("total", 3);
        // update saves the changed object, and a fresh read by id then shows total 3.
        service.update(frame);
        assertEquals(3, service.getCommFrameById(1L)[0].getInt("total"));
        // The list overload returns both frames, one per id.
        assertEquals(2, service.getCommFrameById(Arrays.asList(1L, 2L)).length);
    }

    @Test
    public void coordinationTaskLogIsWrittenAndReadBackLatestFirst() {
        // The task starts in status D, so the two log entries can be told apart by status.
        seed("{'tdcs_coordinationtask':[{'id':1,'number':'T-1','taskstatus':'D','startdate':'2024-01-01 10:00:00','enddate':'2024-01-01 10:05:00'}]}");
        // The task is loaded as a whole row, so the log can copy its fields.
        DynamicObject task = new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("tdcs_coordinationtask").queryOne(1L);
        CoordTaskLogDomainService logService = new CoordTaskLogDomainService();
        logService.log(task, "1", "first run failed");
        // The status and end date change between the two log calls, so the second entry snapshots
        // the new values.
        task.set("taskstatus", "C");
        task.set("enddate", "2024-01-02 10:05:00");
        logService.log(task, "2", null);
        DynamicObject[] logs = logService.queryLogByTaskNumber("T-1");
        assertEquals(2, logs.length);
        // The second entry (status C) comes first, so entries are read back latest first.
        assertArrayEquals(new String[]{"C", "D"}, new String[]{logs[0].getString("taskstatus"), logs[1].getString("taskstatus")});
        // The trace argument "2" is stored with a "trace-" prefix on the newest entry.
        assertEquals("trace-1", logs[0].getString("traceid"));
        assertEquals("first run failed", logs[1].getString("description"));
        // The creator is taken from the request context, which StoreTestCase sets to user 1.
        assertEquals(1L, logs[0].getLong("creator"));
        // An unknown task number gives an empty array, not null.
        assertEquals(0, logService.queryLogByTaskNumber("T-2").length);
    }
}
