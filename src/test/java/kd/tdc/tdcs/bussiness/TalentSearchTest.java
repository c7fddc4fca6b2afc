/*
 * These tests drive TalentSearchApplicationService and its companion services against rows seeded
 * as JSON into the Store tables, then read results back from the store, the returned maps and
 * pages, and what the FormView recorded: notifications, shown forms, pushed actions and entry
 * properties. setUp registers search scene 7 (version 3) and seeds five employees before every
 * test. Helpers then seed configuration rows, expect a given business error, and turn a
 * single-quoted JSON string into a search call. Tests that search first call seedSearchRows, which
 * adds positions, labels, talent files and follows and caches the scene on the view.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.tdc.tdcs.bussiness.application.TalentSearchApplicationService;
import kd.tdc.tdcs.bussiness.application.TalentSearchLogApplicationService;
import kd.tdc.tdcs.bussiness.application.TalentSearchTeamApplicationService;
import kd.tdc.tdcs.bussiness.formservice.slideform.AbstractSlideFormService;
import kd.tdc.tdcs.common.bo.talentsearch.FilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.GroupFilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;
import kd.tdc.tdcs.common.slideform.SlideFormInfo;
import standin.FormView;
import standin.Store;

/**
 * seed, inherited from StoreTestCase, takes single-quoted JSON keyed by entity name and inserts
 * one row per array element.
 */
public class TalentSearchTest extends StoreTestCase {

    /**
     * Puts a filter in group 2, named 基本, with index 1. Four filters (age, joindate, gender,
     * empnumber) share it, and the tests expect that group before 任职, whose index is 2.
     */
    private static final String BASIC = "'filterGroupBo':{'primaryKey':2,'name':'基本','index':1}";

    /**
     * Single quotes keep this readable in Java and are swapped for double quotes before parsing.
     * The scene has five display fields, one name search range (key 11, fuzzy) and five filters
     * covering the base-data, number, datetime, enum and string filter types.
     */
    private static final String SCENE = "{'sceneId':7,'sceneName':'人才搜索','searchObjId':70,'entityNumber':'hrpi_employee','sceneVersion':3,"
        + "'defCategory':'ALL','defSearchKeyLogic':'AND','filterGrpEnable':true,'searchFieldList':["
        + "{'fieldAlias':'hrpi_pernontsprop.headsculpture','displayName':'头像','displayView':true},"
        + "{'fieldAlias':'person.name','displayName':'姓名','displayView':true},{'fieldAlias':'empnumber','displayName':'工号','displayView':true},"
        + "{'fieldAlias':'hrpi_empposorgrel.adminorg.name','displayName':'部门','displayView':true},"
        + "{'fieldAlias':'hrpi_personlabel.labelvalue','displayName':'标签','labelField':true,'displayView':true}],"
        + "'searchRangeList':[{'primaryKey':11,'displayName':'姓名','searchTargetType':'FIELD','searchRangFieldList':[{'rangeNumber':'person.name','searchMode':'FUZZY'}]}],"
        + "'searchFilterList':[{'primaryKey':21,'fieldAlias':'hrpi_empposorgrel.adminorg.name','displayName':'部门','filterFieldType':'BASE_DATA',"
        + "'realEntityNumber':'haos_adminorg','filterGroupBo':{'primaryKey':1,'name':'任职','index':2}},"
        + "{'primaryKey':22,'fieldAlias':'age','displayName':'年龄','filterFieldType':'NUMBER','searchCustomFilterList':[{'key':'a','name':'30岁以下','filterRule':'<30'}]," + BASIC + "},"
        + "{'primaryKey':23,'fieldAlias':'joindate','displayName':'入职日期','filterFieldType':'DATETIME'," + BASIC + "},"
        + "{'primaryKey':24,'fieldAlias':'gender','displayName':'性别','filterFieldType':'ENUM','partFilterValMap':{'1':'男','2':'女'}," + BASIC + "},"
        + "{'primaryKey':25,'fieldAlias':'empnumber','displayName':'工号','filterFieldType':'STRING','partFilterValMap':{'x':'y'}," + BASIC + "}]}";

    /**
     * JUnit builds a fresh test instance per test method, so each test gets its own service while
     * the registered scene and the seeded rows come from setUp.
     */
    private final TalentSearchApplicationService service = new TalentSearchApplicationService();

    /**
     * Shared with the service calls; its recorded notifications, shown forms and actions are what
     * most assertions inspect.
     */
    private FormView view;

    private AbstractFormPlugin plugin;

    @Before
    public void setUp() {
        // Re-registered before every test so that querySearchScene(7L) resolves even after a test
        // has altered a scene object.
        SearchSceneService.register(JSON.parseObject(SCENE.replace('\'', '"'), SearchSceneBo.class));
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_talentsearch");
        // The page id "page1" matters later: the team detail form's page id is built from it plus
        // the file id, giving "page1402".
        view = new FormView("page1", fsp);
        // An empty anonymous plugin only carries the view, because the attention methods take a
        // plugin rather than a view.
        plugin = new AbstractFormPlugin() { };
        plugin.setView(view);
        String[] names = {"张三", "张四", "李五", "王六", "赵七"};
        String[] joined = {"2021-03-01", "2022-05-01", "2023-07-01", "2019-01-01", "2021-01-01"};
        // Employee i gets id 11+i, empnumber E(11+i), age 28+7i, gender "i" and person id 21+i.
        // For example, i = 0 gives id 11, E11, age 28, gender "0" and person 21 named 张三, so 张三 is
        // the only employee under 30.
        for (int i = 0; i < 5; i++) {
            seed("{'hrpi_employee':[{'id':" + (11 + i) + ",'empnumber':'E" + (11 + i) + "','age':" + (28 + 7 * i) + ",'gender':'" + i + "','joindate':'" + joined[i]
                + "','person':{'id':" + (21 + i) + ",'name':'" + names[i] + "'}}]}");
        }
    }

    /**
     * Seeds one tdcs_cfgparam row with the given number and value, which is how switches such as
     * attention or list sizes are turned on.
     */
    private static void cfg(String number, String value) {
        seed("{'tdcs_cfgparam':[{'number':'" + number + "','value':'" + value + "'}]}");
    }

    /**
     * If run returns normally, fail() throws an AssertionError, which this catch does not match,
     * so the test fails. Any exception other than KDBizException also propagates.
     */
    private static void expectBiz(Runnable run, String message) {
        try {
            run.run();
            fail();
        } catch (KDBizException e) {
            // Only the message is compared, so the exact user-facing text is part of the contract.
            assertEquals(message, e.getMessage());
        }
    }

    private static SearchSceneBo scene() {
        // Reads the scene back from the registry by the id used in SCENE.
        return SearchSceneService.querySearchScene(7L).getData();
    }

    private Map<String, Object> initScene() {
        // Wraps the scene in a successful response, the same shape the service receives in real
        // use.
        return service.querySearchScene(view, HrApiResponse.success(scene()));
    }

    @Test
    public void sceneInitPayload() {
        // Turns on the attention feature and the expand-filter switch before the scene is
        // initialised.
        cfg("talentsearch_enable_attention", "1");
        cfg("tdcs_talentsearch_expandfilter", "1");
        // Two writes to the page cache; the assertions below expect the expand flag on the first
        // init to be true and the cache key to be gone afterwards.
        service.setPageCacheExpandFilter(view, "1");
        service.setPageCacheExpandFilter(view, "2");
        Map<String, Object> data = initScene();
        assertEquals("200", data.get("code"));
        assertEquals(true, data.get("hasAttention"));
        assertEquals(false, data.get("hasNewEntryPoolPerm"));
        assertEquals(true, data.get("isExpandFilter"));
        // The first init removes EXPANDFILTERCODE from the view, so the second init below reports
        // false although the config is still "1".
        assertNull(view.get("EXPANDFILTERCODE"));
        assertEquals(false, initScene().get("isExpandFilter"));
        SearchSceneVo vo = (SearchSceneVo) data.get("data");
        assertEquals(Collections.singletonList("有人工智能相关经验"), vo.getQuickSearchTextList());
        // The service puts an extra range with key "1" ahead of the scene's own range 11, and the
        // scene's "FUZZY" mode comes back lower-cased.
        assertEquals(2, vo.getSearchRange().size());
        assertEquals("1", vo.getSearchRange().get(0).getPrimaryKey());
        assertEquals("fuzzy", vo.getSearchRange().get(1).getSearchRangFieldList().get(0).getSearchMode());
        // With grouping enabled only the grouped list is filled; the flat filter list stays null.
        assertNull(vo.getFilterCondition());
        List<GroupFilterConditionVo> groups = vo.getGroupFilterCondition();
        // Groups are ordered by index, not by the order they first appear in SCENE, where 任职 comes
        // first.
        assertEquals(Arrays.asList("基本", "任职"), Arrays.asList(groups.get(0).getGroupName(), groups.get(1).getGroupName()));
        // Each filter starts with option "0". Age adds its custom option "a" and then "-1", the
        // date adds "-1", and the enum adds its map keys 1 and 2. The string filter gets only "0"
        // even though it has a partFilterValMap.
        assertEquals("[年龄:[0, a, -1], 入职日期:[0, -1], 性别:[0, 1, 2], 工号:[0]]", options(groups.get(0)));
        assertEquals("[部门:[0]]", options(groups.get(1)));
        // Age is marked custom because the scene gives it a searchCustomFilterList.
        assertTrue(groups.get(0).getFilterConditionList().get(0).isCustomFilter());
        // grouping off: one "all" group
        SearchSceneBo flat = scene();
        // With grouping disabled, every filter ends up in a single group whose id is "all".
        flat.setFilterGrpEnable(false);
        List<GroupFilterConditionVo> all = ((SearchSceneVo) service.querySearchScene(view, HrApiResponse.success(flat)).get("data")).getGroupFilterCondition();
        assertEquals(1, all.size());
        assertEquals("all", all.get(0).getGroupId());
        // error response
        Map<String, Object> error = service.querySearchScene(view, HrApiResponse.fail("500", "场景已停用"));
        // A failed response still yields a four-entry map rather than an exception.
        assertEquals(4, error.size());
        // For the home variant, a failure gives an empty map, and success echoes the event key
        // with homeType false.
        assertTrue(service.querySearchSceneHome(HrApiResponse.fail("500", "x"), "home").isEmpty());
        Map<String, Object> home = service.querySearchSceneHome(HrApiResponse.success(scene()), "home");
        assertEquals("home", home.get("eventKey"));
        assertEquals(false, home.get("homeType"));
    }

    /**
     * Flattens a group into "displayName:[option ids]" strings so a whole group can be checked
     * with one string comparison.
     */
    private static String options(GroupFilterConditionVo group) {
        List<String> out = new ArrayList<>();
        for (FilterConditionVo c : group.getFilterConditionList()) {
            List<String> ids = new ArrayList<>();
            c.getFilterOption().forEach(o -> ids.add(o.getId()));
            out.add(c.getDisplayName() + ":" + ids);
        }
        return out.toString();
    }

    @Test
    public void followAndUnfollow() {
        // Following two employees writes two tdcs_myattention rows and posts one success
        // notification.
        service.attentionByEmpIds(plugin, Arrays.asList(11L, 12L), "attention");
        assertEquals(2, Store.select("tdcs_myattention", null, null).size());
        assertEquals("success: 已关注成功。", view.notifications.get(0));
        // Following 11 again leaves the row count at two, so repeated follows do not duplicate.
        service.attentionByEmpIds(plugin, Collections.singletonList(11L), "attention");
        assertEquals(2, Store.select("tdcs_myattention", null, null).size());
        // The row is found by employee id for the current user (user 1 here).
        assertEquals(12L, service.getAttention(12L).getLong("employeeid.id"));
        // need-reason on: the reason form is shown instead
        cfg("needattentionreason", "1");
        // With needattentionreason on, nothing is written. Instead the tdcs_myattention bill form
        // opens with the ids and a close callback carrying the action id, and the save waits for
        // that form.
        service.attentionByEmpIds(plugin, Collections.singletonList(13L), "attention");
        BillShowParameter reason = (BillShowParameter) view.shownForms.get(0);
        assertEquals("tdcs_myattention", reason.getFormId());
        assertEquals(Collections.singletonList(13L), reason.getCustomParam("customEmployeeIds"));
        assertEquals("attention", reason.getCloseCallBack().getActionId());
        assertNull(service.getAttention(13L));
        // The table variant takes the event args as JSON with string ids. "14" becomes the Long
        // 14, and the raw args string is passed to the reason form unchanged.
        service.tableAttentionByEmpIds(plugin, "{\"employeeids\":[\"14\"]}", "tableAttention");
        assertEquals(Collections.singletonList(14L), view.shownForms.get(1).getCustomParam("customEmployeeIds"));
        assertEquals("{\"employeeids\":[\"14\"]}", view.shownForms.get(1).getCustomParam("attentionEventArgs"));
        // another user's follow is not seen
        RequestContext.get().setCurrUserId(2L);
        // Follows are per user: under user 2 the follow of 12 by user 1 is not visible.
        assertNull(service.getAttention(12L));
        RequestContext.get().setCurrUserId(1L);
        // Cancelling 14, which was never saved because the reason form intercepted it, raises no
        // error. Only 12 then remains for user 1.
        service.cancelAttention(view, Arrays.asList(11L, 14L));
        assertNull(service.getAttention(11L));
        assertEquals(1, service.getAttentionByUserId(1L).length);
        // An empty id list and a null argument both fail with the same missing-parameter message.
        expectBiz(() -> service.attentionByEmpIds(plugin, new ArrayList<>(), "attention"), "缺失参数");
        expectBiz(() -> service.cancelAttentionOpera(null), "缺失参数");
    }

    @Test
    public void filterSchemes() {
        // The tags mix entries the scene can use with ones it cannot: custom option "zz" does not
        // exist, field "gone" is not in the scene, gender has no custom options for type 2, and
        // age has no type 1 values. On read only age/"a" and department/501 survive.
        String tags = "[{'number':'age','type':'2','selected':[{'id':'a'},{'id':'zz'}]},{'number':'gone','type':'1','selected':[{'id':'1'}]},"
            + "{'number':'hrpi_empposorgrel.adminorg.name','type':'1','selected':[{'id':'501'}]},{'number':'gender','type':'2','selected':[{'id':'1'}]},"
            + "{'number':'age','type':'1','selected':[{'id':'9'}]}]";
        // A null id creates the scheme. Reusing the name with a null id is rejected, and passing
        // the id back renames the same scheme and returns its id.
        Long id = service.saveScheme(null, 7L, "我的方案", tags.replace('\'', '"'));
        expectBiz(() -> service.saveScheme(null, 7L, "我的方案", "[]"), "方案名称已存在。");
        assertEquals(id, service.saveScheme(id, 7L, "方案一", tags.replace('\'', '"')));
        List<Map<String, Object>> schemes = service.getMyFilterSchemes(7L);
        assertEquals(1, schemes.size());
        assertEquals(String.valueOf(id), schemes.get(0).get("schemeNameId"));
        assertEquals("方案一", schemes.get(0).get("schemeName"));
        // Serialising the kept tags shows the pruning from the tags comment: the five entries
        // reduce to two and the age selection to one.
        String kept = JSON.toJSONString(schemes.get(0).get("schemeSelectedFilter"));
        assertEquals("[{\"number\":\"age\",\"type\":\"2\",\"selected\":[{\"id\":\"a\"}]},"
            + "{\"number\":\"hrpi_empposorgrel.adminorg.name\",\"type\":\"1\",\"selected\":[{\"id\":\"501\"}]}]", kept);
        // Regroups each scheme's tags by the scene's filter groups, replacing schemeSelectedFilter
        // with schemeGroupSelectedFilter in the same map.
        service.categoryMyGroupFilterSchemes(scene(), schemes);
        List<Map<String, Object>> groups = (List<Map<String, Object>>) schemes.get(0).get("schemeGroupSelectedFilter");
        assertFalse(schemes.get(0).containsKey("schemeSelectedFilter"));
        assertEquals(Arrays.asList("基本", "任职"), Arrays.asList(groups.get(0).get("groupName"), groups.get(1).get("groupName")));
        // another scene or user sees nothing; the scene gone leaves the tags unpruned
        assertTrue(service.getMyFilterSchemes(8L).isEmpty());
        // filter_tag is stored as JSON text, hence the escaped quotes. Scene 99 is never
        // registered, so reading it cannot prune the "gone" entry.
        seed("{'tdcs_searchfilterscheme':[{'id':9,'name':'旧','sceneid':99,'user':1,'filter_tag':'[{\\\"number\\\":\\\"gone\\\",\\\"type\\\":\\\"1\\\"}]'}]}");
        assertEquals(1, ((List) service.getMyFilterSchemes(99L).get(0).get("schemeSelectedFilter")).size());
        // Deleting by id removes the scheme from scene 7's list.
        service.deleteFilterScheme(id);
        assertTrue(service.getMyFilterSchemes(7L).isEmpty());
    }

    @Test
    public void talentPoolAndRecommendLinks() {
        // Employee 11 has file 301 under org 100, and employee 12 has file 302 under org 200, both
        // current and enabled.
        seed("{'tdcs_talentfile':[{'id':301,'employee':{'id':11},'org':100,'iscurrentversion':'1','datastatus':'1'},"
            + "{'id':302,'employee':{'id':12},'org':200,'iscurrentversion':'1','datastatus':'1'}]}");
        // With no perm_userperm rows, both "new" permission checks are false.
        assertFalse(service.hasNewEntryPoolPerm());
        assertFalse(service.hasNewRecommendPerm());
        // Granting "new" on org 0 for both entities turns both checks true.
        seed("{'perm_userperm':[{'user':1,'entity':'talp_entryexitpoolbase','permitem':'new','org':0},"
            + "{'user':1,'entity':'talp_talentrecommend','permitem':'new','org':0}]}");
        assertTrue(service.hasNewEntryPoolPerm());
        assertTrue(service.hasNewRecommendPerm());
        service.showTalentPoolForm(view, Arrays.asList(11L, 12L));
        service.showTalpTalentrecommend(view, Collections.singletonList(12L));
        BillShowParameter pool = (BillShowParameter) view.shownForms.get(0);
        assertEquals("talp_entryexitpoolbase", pool.getFormId());
        assertEquals("new_entry", pool.getCustomParam("billtype"));
        // The pool bill is opened with billtype new_entry and file 301, the file of employee 11,
        // the first id in the list.
        assertEquals(301L, (long) pool.getCustomParam("talentfile"));
        assertEquals("talp_talentrecommend", view.shownForms.get(1).getFormId());
        // The recommend form gets 0 for employee 12, although queryTalentFile below finds 302 when
        // given org 200 explicitly.
        assertEquals(0L, (long) view.shownForms.get(1).getCustomParam("talentfile"));
        assertEquals(302L, (long) service.queryTalentFile(200L, 12L));
    }

    @Test
    public void talentFilePermissionAndPick() {
        // id, employee, org, current version, primary, status, bsled
        String[] files = {"301,11,100,1,0,1,", "302,11,100,1,1,1,", "303,11,100,1,1,0,2022-01-01", "304,12,100,1,0,0,2020-01-01",
            "305,12,100,1,0,0,2022-06-01", "306,12,100,0,0,1,", "307,13,200,1,0,0,"};
        for (String f : files) {
            // The trailing space stops split from dropping an empty last field. "301,11,100,1,0,1,
            // " still splits into seven parts, with v[6] = " ", which trims to empty, so bsled is
            // omitted.
            String[] v = (f + " ").split(",");
            // isprimary is written as a JSON boolean, while the other flags stay strings.
            seed("{'tdcs_talentfile':[{'id':" + v[0] + ",'employee':{'id':" + v[1] + "},'org':" + v[2] + ",'iscurrentversion':'" + v[3]
                + "','isprimary':" + "1".equals(v[4]) + ",'datastatus':'" + v[5] + "'" + (v[6].trim().isEmpty() ? "" : ",'bsled':'" + v[6].trim() + "'") + "}]}");
        }
        // Without any permission row the open check is false.
        assertFalse(service.hasOpenTalentFilePerm(11L));
        // A grant on org 100 covers employee 11, whose files are all in org 100, but not employee
        // 13, whose file is in org 200.
        seed("{'perm_userperm':[{'user':1,'entity':'tlmg_talentfile','permitem':'47150e89000000ac','org':100}]}");
        assertTrue(service.hasOpenTalentFilePerm(11L));
        assertFalse(service.hasOpenTalentFilePerm(13L));
        // The data rule admits only datastatus 1. Employee 12's current files, 304 and 305, both
        // have status 0 (306 is not current), so the check fails and the id lookup returns 0.
        seed("{'perm_datarule':[{'user':1,'entity':'tlmg_talentfile','permitem':'47150e89000000ac','property':'datastatus','cp':'=','value':'1'}]}");
        assertFalse(service.hasOpenTalentFilePerm(12L));
        assertEquals(0L, (long) service.getTalentFileIdByEmployeeId(12L));
        // As a superuser the lookup returns a file id for every employee.
        seed("{'bos_user':[{'id':1,'issuperuser':true}]}");
        // Employee 11 yields 302, the primary current file with status 1, over the non-primary 301
        // and the disabled 303.
        assertEquals(302L, (long) service.getTalentFileIdByEmployeeId(11L));
        // Employee 12 yields 305, whose bsled 2022-06-01 is later than 304's 2020-01-01. 306 is
        // not a current version.
        assertEquals(305L, (long) service.getTalentFileIdByEmployeeId(12L));
        assertEquals(307L, (long) service.getTalentFileIdByEmployeeId(13L));
        assertEquals("张三", service.getEmployeeNameById(11L));
        HRMServiceResult portrait = service.getTalentPortraitForm(11L);
        FormShowParameter fsp = (FormShowParameter) portrait.getData();
        // The portrait form is keyed by the person id (21 for employee 11), not the employee id.
        assertEquals(21L, (long) fsp.getCustomParam("person"));
        seed("{'tlmg_talentfile':[{'id':301}]}");
        HRMServiceResult form = service.getTalentForm(301L);
        assertEquals("search", ((FormShowParameter) form.getData()).getCustomParam("source"));
        // An id with no tlmg_talentfile row gives an unsuccessful result instead of a form.
        assertFalse(service.getTalentForm(999L).isSuccess());
    }

    @Test
    public void teamEmployeeDetail() {
        // With no hspm_ermanfile rows, nothing opens and no error is raised.
        TalentSearchTeamApplicationService.openTeamEmpDetail(view, 11L);
        assertTrue(view.shownForms.isEmpty());
        seed("{'hspm_ermanfile':[{'id':401,'employee':{'id':11},'isprimary':false,'iscurrentversion':true,'person':{'id':21,'name':'张三'}},"
            + "{'id':402,'employee':{'id':11},'isprimary':true,'iscurrentversion':true,'person':{'id':21,'name':'张三'}}]}");
        // Of the two current files, the primary one (402) is opened. Its page id is the view's
        // page id plus the file id, and its caption carries the person's name.
        TalentSearchTeamApplicationService.openTeamEmpDetail(view, 11L);
        FormShowParameter fsp = view.shownForms.get(0);
        assertEquals("hrobs_teamemperdetailpage", fsp.getFormId());
        assertEquals(402L, (long) fsp.getCustomParam("erfileId"));
        assertEquals("page1402", fsp.getPageId());
        assertEquals("员工详情-张三", fsp.getCaption());
    }

    @Test
    public void operationLog() {
        // Links the form number to app1 so the log row can record the business app.
        seed("{'tdcs_bizobj':[{'number':'tdcs_talentsearch','bizapp':{'id':'app1','number':'tdcs'}}]}");
        // opname comes from the first bridge, and the description is the operation key followed by
        // the second bridge's text.
        TalentSearchLogApplicationService.recordOpLogWithNoOp(view, "savescheme", new MultiLangEnumBridge("删除", "a", "b"),
            new MultiLangEnumBridge("删除成功", "c", "d"));
        Map<String, Object> log = Store.select("bos_applog", null, null).get(0).toMap();
        assertEquals("删除", log.get("opname"));
        assertEquals("savescheme: 删除成功", log.get("opdescription"));
        assertEquals("tdcs_talentsearch", log.get("bizobj"));
        assertEquals("app1", log.get("bizapp"));
    }

    @Test
    public void completionHistoryAndAppNumber() {
        // String ids become longs, and the lower-case "label" and "exact" map to their enum
        // constants.
        LabelValCompParam comp = service.buildLabelValCompParam(JSON.parseObject(("{'searchObjId':'70','associationText':'java','searchTargetType':'label',"
            + "'searchRangFieldList':[{'rangeNumber':'person.name','searchMode':'exact'}]}").replace('\'', '"')));
        assertEquals(70L, comp.getSearchObjId());
        assertEquals("java", comp.getInputText());
        assertEquals(SearchTargetTypeEnum.LABEL, comp.getSearchTargetType());
        assertEquals(SearchModeEnum.EXACT, comp.getSearchRangFieldList().get(0).getSearchMode());
        List<LabelValCompResp> hits = JSON.parseArray("[{'displayName':'a','labelValKey':1},{'labelValKey':2},{'labelValKey':3}]".replace('\'', '"'), LabelValCompResp.class);
        // With no size configured, all three completion hits are kept.
        assertEquals(3, service.buildAnnotationData(HrApiResponse.success(hits)).size());
        cfg("search_association_size", "2");
        cfg("search_his_record_size", "1");
        // search_association_size 2 keeps only the first two, and associationId is the hit's
        // labelValKey as a string.
        List<Map<String, Object>> annotation = service.buildAnnotationData(HrApiResponse.success(hits));
        assertEquals(2, annotation.size());
        assertEquals("2", annotation.get(1).get("associationId"));
        assertTrue(service.buildAnnotationData(HrApiResponse.fail("500", "x")).isEmpty());
        List<Map<String, Object>> his = service.buildHisRecordData(HrApiResponse.success(Arrays.asList("张", "李")));
        // search_his_record_size 1 cuts the two history entries to one.
        assertEquals(1, his.size());
        // app number: form parameter, then the handed-over value (once), then metadata
        seed("{'bos_formmeta':[{'number':'tdcs_talentsearch','entity':'tdcs_talentsearchobj'}],"
            + "'bos_entitymeta':[{'number':'tdcs_talentsearchobj','publishapps':'app9,app1'}],'bos_devportal_bizapp':[{'id':'app1','number':'tdcs'}]}");
        // With no view set, the app number comes from metadata: form, then entity, then published
        // apps, then the app row whose number is tdcs.
        assertEquals("tdcs", service.getAppNumber());
        service.setView(view);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setCustomParam("appNum", "tlmg");
        // The app number handed over from page2 is returned once; the next call falls back to
        // metadata.
        service.getAppNumFromParam(new FormView("page2", fsp));
        assertEquals("tlmg", service.getAppNumber());
        assertEquals("tdcs", service.getAppNumber());
        // Once a view is set, its own appNum parameter takes precedence.
        view.getFormShowParameter().setCustomParam("appNum", "talp");
        assertEquals("talp", service.getAppNumber());
        // a page with its own app number leaves nothing behind for the next request on the thread
        service.getAppNumFromParam(view);
        // Reading the number from the bound view keeps returning that view's value, with nothing
        // left over to consume.
        assertEquals("talp", service.getAppNumber());
        // Clearing the parameter sends the lookup back to metadata.
        view.getFormShowParameter().setCustomParam("appNum", null);
        assertEquals("tdcs", service.getAppNumber());
    }

    @Test
    public void slideForm() {
        // An empty subclass is enough, so the slide form behaviour tested here comes from the
        // abstract class itself.
        AbstractSlideFormService slide = new AbstractSlideFormService() { };
        slide.showSlideForm("tdcs_detail", view);
        // Showing pushes exactly four client actions, in this order, with the SlideFormInfo
        // carried by the last.
        assertEquals(4, view.actions.size());
        assertEquals("[setSlideBillFormId, setFormTitle, setInnerTitle, showSlideBill]",
            Arrays.toString(view.actions.stream().map(a -> a[0]).toArray()));
        SlideFormInfo info = (SlideFormInfo) view.actions.get(3)[1];
        assertEquals("450px", info.getStyle().getWidth());
        // Custom params are stored per form id and per global session: session-2 sees none of
        // session-1's params.
        slide.setSlideFormCustomParam("tdcs_detail", Collections.singletonMap("employee", 11));
        assertEquals(11, slide.getSlideFormCustomParam("tdcs_detail").get("employee"));
        RequestContext.get().setGlobalSessionId("session-2");
        assertTrue(slide.getSlideFormCustomParam("tdcs_detail").isEmpty());
        RequestContext.get().setGlobalSessionId("session-1");
        // Closing pushes a fifth action with show=false but keeps the params; only clean removes
        // them.
        slide.closeSlideFormCustomParam("tdcs_detail", view);
        Map<String, Object> close = (Map<String, Object>) view.actions.get(4)[1];
        assertEquals(false, close.get("show"));
        assertEquals(11, slide.getSlideFormCustomParam("tdcs_detail").get("employee"));
        slide.cleanSlideFormCustomParam("tdcs_detail");
        assertTrue(slide.getSlideFormCustomParam("tdcs_detail").isEmpty());
    }

    private void seedSearchRows() {
        // Employees 11–15 each get a primary position in 研发部. Employee 15's labor status is 1030
        // rather than 1020, and employee 12's position is status 2 and not the latest record,
        // which later leaves 张四 without a department.
        for (int e = 11; e <= 15; e++) {
            seed(("{'hrpi_empentrel':[{'employee':{'id':E},'laborrelstatus':{'id':" + (e == 15 ? 1030 : 1020) + "}}],'hrpi_empposorgrel':[{'employee':{'id':E},"
                + "'isprimary':true,'businessstatus':'" + (e == 12 ? 2 : 1) + "','islatestrecord':" + (e != 12) + ",'adminorg':{'id':501,'name':'研发部'}}]}").replace("E", "" + e));
        }
        // Extra data: a non-primary 市场部 position for 11 that the results ignore, an avatar for
        // person 21, two labels and two talent files for 11, a review result for 11, a follow of
        // 13 by user 1, and config enabling attention and a hyperlink on person.name.
        seed("{'haos_adminorg':[{'id':501,'name':'研发部'}],'hrpi_empposorgrel':[{'employee':{'id':11},'isprimary':false,'businessstatus':'1','adminorg':{'id':502,'name':'市场部'}}],"
            + "'hrpi_pernontsprop':[{'person':{'id':21},'headsculpture':'h21.png'}],"
            + "'hrpi_personlabel':[{'employee':{'id':11},'labelvalue':'技术专家'},{'employee':{'id':11},'labelvalue':'张家口'}],"
            + "'tlmg_talentfile':[{'employee':{'id':11},'datastatus':'0','brled':'2020-01-01'},{'employee':{'id':11},'datastatus':'0','brled':'2022-01-01'}],"
            + "'tdcs_reviewresult':[{'employee':{'id':11},'reviewposition':'A类'}],'tdcs_myattention':[{'employeeid':{'id':13},'user':1}],"
            + "'tdcs_cfgparam':[{'number':'talentsearch_enable_attention','value':'1'},{'number':'talentsearch_hyperlinkproperties','value':'person.name'}]}");
        // search reads the scene from this view cache entry, so it must hold the initialised scene
        // VO.
        view.put("searchSceneBo", JSON.toJSONString(initScene().get("data")));
    }

    private SearchPage<SearchResultVO> search(String args) {
        String json = args.replace('\'', '"');
        // The same JSON is parsed twice: once into the typed page and once as a raw map of the
        // request arguments.
        SearchPage<SearchResultVO> page = JSON.parseObject(json, new TypeReference<SearchPage<SearchResultVO>>() { });
        return service.search(page, JSON.parseObject(json, Map.class), view);
    }

    /**
     * Left unclosed on purpose so each call can append search content or ranges before closing the
     * object.
     */
    private static final String PARAM = "'searchParam':{'sceneId':7,'category':'all','searchKeyLogic':'and','searchTargetType':'field','sceneVersion':'3'";

    @Test
    public void searchShapesRowsCardsAndHighlights() {
        seedSearchRows();
        SearchPage<SearchResultVO> page = search("{'isAll':true,'pageindex':1,'pagerows':10," + PARAM
            + ",'searchContent':'张','searchRangFieldList':[{'rangeNumber':'person.name','searchMode':'fuzzy'}]}}");
        // Fuzzy "张" matches 张三 and 张四, giving 2. Neither is followed, so the followed count is 0.
        assertEquals(2L, (long) page.getDatacount());
        assertEquals(0L, (long) page.getMyattiondatacount());
        SearchResultVO result = page.getSmartSearchResp();
        List<String> head = new ArrayList<>();
        result.getTableHead().forEach(h -> head.add(h.getCode() + (h.isLock() ? "*" : "") + (h.isHyperlink() ? "@" : "")));
        // "*" marks locked columns and "@" the hyperlink from config. The label and search columns
        // come after empnumber, and the department comes last.
        assertEquals("[hrpi_pernontsprop.headsculpture*, person.name*@, empnumber*, label, search, hrpi_empposorgrel.adminorg.name]", head.toString());
        Map<String, Object> row = result.getValueList().get(0);
        assertEquals(Arrays.asList("hrpi_pernontsprop.headsculpture", "person.name", "empnumber", "label", "search", "hrpi_empposorgrel.adminorg.name"),
            new ArrayList<>(row.keySet()).subList(0, 6));
        // Avatar paths gain an /images/ prefix.
        assertEquals("/images/h21.png", row.get("hrpi_pernontsprop.headsculpture"));
        assertEquals("张三", row.get("person.name"));
        assertEquals("研发部", row.get("hrpi_empposorgrel.adminorg.name"));
        assertEquals(new java.util.HashSet<>(Arrays.asList("技术专家", "张家口")), row.get("label"));
        // The matched text is wrapped in a highlight span, prefixed by the range's display name.
        assertEquals(Collections.singletonList("姓名-<span class='highLight' style='color: red'>张</span>三"), row.get("search"));
        // "2" means not followed; 李五, the followed employee, gets "1" in the next test.
        assertEquals("2", row.get("isAttention"));
        // Of 11's two talent files, the later brled is shown, formatted with a time part.
        assertEquals("2022-01-01 00:00:00", row.get("tlmg_talentfile.brled"));
        assertTrue(((String) row.get("customline")).contains("A类"));
        // 张四's only primary position is not the latest record, so the department is null.
        assertNull(result.getValueList().get(1).get("hrpi_empposorgrel.adminorg.name"));
        // icon configured: scene fields become card details
        seed("{'tdcs_cfgparam':[{'number':'search_default_field_icon','value':'kdfont-x'},{'number':'talentsearch_show_searchline','value':'0'}]}");
        // With a field icon configured, each card lists the visible scene fields other than the
        // fixed ones as code/val/desc/icon details.
        page = search("{'isAll':true," + PARAM + ",'searchContent':'张三'}}");
        Map<String, Object> card = page.getSmartSearchResp().getCardList().get(0);
        assertEquals("张三", card.get("person.name"));
        assertEquals("[{code=hrpi_empposorgrel.adminorg.name, val=研发部, desc=部门, icon=kdfont-x}]", card.get("detailList").toString());
        // dealShowTable removes the search column from the table head.
        service.dealShowTable(page);
        assertFalse(page.getSmartSearchResp().getTableHead().stream().anyMatch(h -> "search".equals(h.getCode())));
    }

    @Test
    public void searchFiltersPagingAndFollowed() {
        seedSearchRows();
        // The department filter is 501. The date filter spans 2020-01-01 to 2023-12-31, which
        // excludes 王六 (joined 2019-01-01); 赵七 is already dropped by labor status 1030.
        String filters = ",'qFilters':[{'filedType':'basedata','type':'1','number':'hrpi_empposorgrel.adminorg.name','selected':[{'id':'501'}]},"
            + "{'filedType':'datetime','type':'3','number':'joindate','selected':[{'small':'2020-01-01','large':'2023-12-31'}]}]";
        // Three employees remain (11, 12, 13). Page 2 of size 2 holds only the third, 李五, who is
        // followed, so the followed count is 1.
        SearchPage<SearchResultVO> page = search("{'isAll':true,'pageindex':2,'pagerows':2," + PARAM + "}" + filters + "}");
        assertEquals(3L, (long) page.getDatacount());
        assertEquals(1L, (long) page.getMyattiondatacount());
        // Selected base-data ids are returned with their names so the client can label the filter
        // chips.
        assertEquals(Collections.singletonMap("501", "研发部"), page.getIdNameMapping());
        List<Map<String, Object>> rows = page.getSmartSearchResp().getValueList();
        assertEquals(1, rows.size());
        assertEquals("李五", rows.get(0).get("person.name"));
        assertEquals("1", rows.get(0).get("isAttention"));
        // the followed list: isAll off, page 2 of a one-row list falls back to page 1
        page = search("{'isAll':false,'pageindex':2,'pagerows':2," + PARAM + "}" + filters + "}");
        // With isAll false only followed employees are listed. One row cannot fill page 2, so the
        // page index drops back to 1.
        assertEquals(1L, page.getPageindex());
        assertEquals("李五", page.getSmartSearchResp().getValueList().get(0).get("person.name"));
        // unfollow from the table: the page is searched again and pushed to the client
        service.tableCancelAttention(view, ("{'employeeids':['13'],'isAll':true,'pageindex':2,'pagerows':2," + PARAM + "}" + filters + "}").replace('\'', '"'), "cancel");
        // tableCancelAttention unfollows 13, reruns the search from the same args, and pushes the
        // ids and the new page under this entry property. 李五 then shows "2".
        Map<String, Object> pushed = (Map<String, Object>) view.entryProperties.get("tdcstalentsearchresult.data");
        assertEquals(Collections.singletonList("13"), pushed.get("employeeList"));
        assertEquals("2", ((SearchPage<SearchResultVO>) pushed.get("data")).getSmartSearchResp().getValueList().get(0).get("isAttention"));
        // type 2 custom option (age < 30) and type 4 contains
        page = search("{'isAll':true," + PARAM + "},'qFilters':[{'filedType':'number','type':'2','number':'age','selected':[{'id':'a','filterRule':'<30'}]}]}");
        // The custom rule <30 matches only 张三 (age 28).
        assertEquals(1L, (long) page.getDatacount());
        // "E1" is contained in every empnumber here. The enum ids "idiszero" and "1" then match 张三
        // (gender "0") and 张四 (gender "1").
        page = search("{'isAll':true," + PARAM + "},'qFilters':[{'filedType':'string','type':'4','number':'empnumber','selected':[{'value':'E1'}]},"
            + "{'filedType':'enum','type':'1','number':'gender','selected':[{'id':'idiszero'},{'id':'1'}]}]}");
        assertEquals("[张三, 张四]", page.getSmartSearchResp().getValueList().stream().map(m -> m.get("person.name")).collect(Collectors.toList()).toString());
        // an association label keeps the employees carrying that label value
        seed("{'hrpi_personlabel':[{'employee':{'id':13},'labelvalue':'801'},{'employee':{'id':14},'labelvalue':'801'}]}");
        // The association id is matched against the label property given, keeping 李五 and 王六, who
        // carry label value 801.
        page = search("{'isAll':true," + PARAM + ",'associationId':'801','labelFilterProp':'hrpi_personlabel.labelvalue'}}");
        assertEquals(2L, (long) page.getDatacount());
        assertEquals("[李五, 王六]", page.getSmartSearchResp().getValueList().stream().map(m -> m.get("person.name")).collect(Collectors.toList()).toString());
    }

    @Test
    public void searchFindingNothing() {
        seedSearchRows();
        // With the attention switch removed, the followed count is null instead of 0.
        Store.delete("tdcs_cfgparam", new QFilter[]{new QFilter("number", "=", "talentsearch_enable_attention")});
        SearchPage<SearchResultVO> page = search("{'isAll':true," + PARAM + ",'searchContent':'不存在'}}");
        // An empty result leaves the head and values null rather than empty lists.
        assertEquals(0L, (long) page.getDatacount());
        assertNull(page.getMyattiondatacount());
        assertNull(page.getSmartSearchResp().getTableHead());
        assertNull(page.getSmartSearchResp().getValueList());
        // a stale scene version is a business error shown to the user
        seed("{'tdcs_cfgparam':[{'number':'talentsearch_enable_attention','value':'1'}]}");
        // The request's version 2 differs from the registered version 3. The search returns no
        // count and shows a tip instead of throwing.
        page = search("{'isAll':true,'searchParam':{'sceneId':7,'sceneVersion':'2','searchContent':'张'}}");
        assertNull(page.getDatacount());
        assertEquals("tip: 搜索场景已更新。", view.notifications.get(0));
    }

    @Test
    public void presetExtensionThroughProxy() {
        List<QFilter> filters = new ArrayList<>();
        // The preset adds a filter limiting labor status to 1020, the rule that drops 赵七 in the
        // searches above.
        service.setSearchQFilter(filters);
        assertEquals("hrpi_empentrel.laborrelstatus.id", filters.get(0).getProperty());
        assertEquals(1020L, filters.get(0).getValue());
        // Builds a source row whose nested tdcs_reviewresult entry holds position A类, as rowRender
        // expects to find it.
        SmartSearchRowData source = new SmartSearchRowData();
        SmartSearchRowData review = new SmartSearchRowData();
        review.getRowData().put("reviewposition", new SmartSearchData("tdcs_reviewresult.reviewposition", "A类", "A类", "string", false, false));
        source.getNestEntityData().put("tdcs_reviewresult", Collections.singletonList(review));
        Map<String, Object> row = new HashMap<>();
        Map<String, Object> fields = new HashMap<>();
        scene().getSearchFieldList().forEach(f -> fields.put(f.getFieldAlias(), f));
        ((kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo) fields.get("empnumber")).setDisplayView(false);
        // rowRender takes the scene fields from this map entry and removes any whose displayView
        // is false, here empnumber.
        row.put("searchFieldMap", fields);
        service.rowRender(source, row);
        assertFalse(fields.containsKey("empnumber"));
        String line = (String) row.get("customline");
        // The custom line carries the review label and value, followed by a non-breaking space,
        // plus the RCCBQCS text.
        assertTrue(line.contains("人才盘点结果：") && line.contains(">A类&nbsp") && line.contains("RCCBQCS"));
        // a pool name holding markup is shown as text
        SmartSearchRowData pool = new SmartSearchRowData();
        // The pool name contains markup to check that it is escaped on output.
        pool.getRowData().put("talentpool.name", new SmartSearchData("tdcs_reservetalent.talentpool.name", "<b>池</b>", "<b>池</b>", "string", false, false));
        source.getNestEntityData().put("tdcs_reservetalent", Collections.singletonList(pool));
        service.rowRender(source, row);
        // The tags come out escaped as &lt; and &gt;, so the name is shown as text.
        assertTrue(((String) row.get("customline")).contains(">&lt;b&gt;池&lt;/b&gt;&nbsp"));
    }
}
