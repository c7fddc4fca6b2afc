/*
 * Exercises the committee, committee-user and qualification-group services against a seeded store.
 * Each test seeds JSON records with seed, then drives the application services directly, through
 * call, or by dispatching scheduled task classes, and reads rows back through two
 * HRBaseServiceHelper instances. The fixture strings PEOPLE, LIFE_CYCLE, FRAMES and MEMBERS are
 * shared between tests, and one test edits a fixture with replace to make a step fail. The areas
 * covered are the scheduled user life cycle, employee quits, frame permission scope, membership
 * counts and work history, group role lookups, name and number propagation, two data upgrade tasks
 * and process-record queries.
 */
package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.bussiness.application.CerProcessRecordApplicationService;
import kd.tdc.tdcs.bussiness.application.CertGroupApplicationService;
import kd.tdc.tdcs.bussiness.application.CommOrgApplicationService;
import kd.tdc.tdcs.bussiness.application.CommUserApplicationService;
import kd.tdc.tdcs.bussiness.formservice.comm.CommOrgService;
import kd.tdc.tdcs.bussiness.task.CommOrgUserTask;
import kd.tdc.tdcs.bussiness.task.dataupgrade.UpgradeCertGroupEntryUniqueKeyTask;
import kd.tdc.tdcs.bussiness.task.dataupgrade.UpgradeCertGroupEntryUserInfoTask;
import standin.Registry;

/** Committees, committee users and qualification groups. */
public class CommitteesTest extends StoreTestCase {

    /**
     * Helper bound to the committee user entity; every read of users goes through it, including
     * the query for history versions.
     */
    private static final HRBaseServiceHelper USERS = new HRBaseServiceHelper("tdcs_commorguser");

    /**
     * Helper bound to the qualification group entity; entryIds reads member entries through it.
     */
    private static final HRBaseServiceHelper GROUPS = new HRBaseServiceHelper("tdcs_certgroup");

    /** Employees 11 (person 1, user 901) and 12 (person 2, user 903); bos user 902 is not an employee. */
    private static final String PEOPLE = "'hrpi_employee':[{'id':11,'person':1},{'id':12,'person':2}],"
        + "'hrpi_personuserrel':[{'person':1,'user':901},{'person':2,'user':903}]";

    /**
     * Builds a job for the given task class with an empty parameter map and dispatches it. The
     * tests assert straight afterwards, so they rely on the task's effects being visible once this
     * returns.
     */
    private static void dispatch(Class<?> task) {
        JobInfo job = new JobInfo();
        job.setTaskClassname(task.getName());
        job.setParams(new HashMap<>());
        JobClient.dispatch(job);
    }

    /**
     * Parses yyyy-MM-dd text as midnight in the default time zone, and the assertions compare
     * stored dates with these values exactly.
     */
    private static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Fetches a committee user row by primary key, whichever version that id belongs to.
     */
    private static DynamicObject user(long id) {
        return USERS.queryOne(id);
    }

    /**
     * Returns a group's member entry ids in stored order, so assertions on the list check both
     * which entries remain and their order.
     */
    private static List<Long> entryIds(long groupId) {
        return GROUPS.queryOne(groupId).getDynamicObjectCollection("certcentry").stream()
            .map(e -> e.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Users 1 and 5 have status 0, with past and future effect dates. User 2 has a past quit date
     * and three roles: one open, one expiring in 2099 and one that expired earlier. User 3 has no
     * quit date, but all its roles have expired. User 4 has a future quit date and one open role.
     * Groups 70 and 80 belong to committees 10 and 20, and both list user 2, whose own committee
     * is 10.
     */
    private static final String LIFE_CYCLE = "{'tdcs_commorguser':["
        + "{'id':1,'boid':1,'iscurrentversion':'1','userstatus':'0','effectdate':'2020-01-01','comm':{'id':10}},"
        + "{'id':5,'boid':5,'iscurrentversion':'1','userstatus':'0','effectdate':'2099-01-01','comm':{'id':10}},"
        + "{'id':2,'boid':2,'iscurrentversion':'1','userstatus':'1','quitdate':'2020-06-01','comm':{'id':10},'roleentry':["
        + "{'id':21},{'id':22,'roleexpiredate':'2099-01-01'},{'id':23,'roleexpiredate':'2020-03-01'}]},"
        + "{'id':3,'boid':3,'iscurrentversion':'1','userstatus':'1','comm':{'id':20},'roleentry':["
        + "{'id':31,'roleexpiredate':'2020-02-01'},{'id':32,'roleexpiredate':'2020-01-01'}]},"
        + "{'id':4,'boid':4,'iscurrentversion':'1','userstatus':'1','quitdate':'2099-01-01','comm':{'id':10},'roleentry':["
        + "{'id':41,'roleexpiredate':'2020-01-01'},{'id':42}]}],"
        + "'tdcs_certgroup':[{'id':70,'commorg':{'id':10},'certcentry':[{'id':71,'ctteeper':{'id':2}},{'id':72,'ctteeper':{'id':4}}]},"
        + "{'id':80,'commorg':{'id':20},'certcentry':[{'id':81,'ctteeper':{'id':3}},{'id':82,'ctteeper':{'id':2}}]}]}";

    /**
     * Runs CommOrgUserTask once over LIFE_CYCLE and checks each user's outcome, the versions kept
     * as history, and which group entries are removed.
     */
    @Test
    public void scheduledLifeCycleEffectsDueUsersAndExitsExpiredOnesWithHistory() throws Exception {
        seed(LIFE_CYCLE);
        dispatch(CommOrgUserTask.class);
        // User 1's effect date has passed, so it moves from status 0 to 1; user 5, effective in
        // 2099, does not.
        assertEquals("1", user(1).getString("userstatus"));
        assertEquals("0", user(5).getString("userstatus"));
        // quit date passed: exit on it, open and later roles end on it, an earlier expiry stays
        DynamicObject quit = user(2);
        assertEquals("2", quit.getString("userstatus"));
        assertEquals(day("2020-06-01"), quit.getDate("quitdate"));
        assertEquals("1", quit.getString("iscurrentversion"));
        // The rewritten current version carries modifier 1.
        assertEquals(1L, quit.getLong("modifier"));
        // Roles 21 (open) and 22 (2099) are cut to the quit date 2020-06-01, while role 23 already
        // ended on 2020-03-01 and keeps that date.
        assertEquals(Arrays.asList(day("2020-06-01"), day("2020-06-01"), day("2020-03-01")), quit.getDynamicObjectCollection("roleentry")
            .stream().map(r -> r.getDate("roleexpiredate")).collect(Collectors.toList()));
        // all roles expired: the latest expiry becomes the quit date
        assertEquals("2", user(3).getString("userstatus"));
        // Roles 31 (2020-02-01) and 32 (2020-01-01) have both expired, so the later date,
        // 2020-02-01, becomes the quit date.
        assertEquals(day("2020-02-01"), user(3).getDate("quitdate"));
        // one role still open: stays
        assertEquals("1", user(4).getString("userstatus"));
        // the former versions are kept as history
        DynamicObject[] history = USERS.query("", new QFilter[]{new QFilter("iscurrentversion", "=", "0")}, "boid");
        // History is sorted by boid and its first row is user 2, so user 1's move to status 1
        // leaves no history row.
        assertEquals(2, history.length);
        assertEquals(2L, history[0].getLong("boid"));
        assertEquals("1", history[0].getString("userstatus"));
        // The old version of user 2 keeps status 1 and its open role without an expiry date, as it
        // was before the task ran.
        assertNull(history[0].getDate("roleentry.roleexpiredate"));
        // group membership ends only in the groups of the user's own committee
        assertEquals(Collections.singletonList(72L), entryIds(70));
        assertEquals(Collections.singletonList(82L), entryIds(80));
    }

    /**
     * Breaks one user's record so the exit step fails, then checks what was kept and that the
     * dispatch returns without throwing.
     */
    @Test
    public void failureInExitStepRollsBackAndTaskEndsNormally() throws Exception {
        // Only user 3 has the committee text "'comm':{'id':20}"; the groups use commorg, so the
        // replace touches user 3 alone.
        seed(LIFE_CYCLE.replace("'comm':{'id':20}", "'comm':null"));
        dispatch(CommOrgUserTask.class);
        // User 1 still moves to status 1, so the effect step is committed separately from the
        // failed exit step.
        assertEquals("1", user(1).getString("userstatus"));
        // User 2's own data is fine, yet it is not exited either: the exit step is undone as a
        // whole, leaving five rows with no history and no group entries removed.
        assertEquals("1", user(2).getString("userstatus"));
        assertNull(user(2).getDate("roleentry.roleexpiredate"));
        assertEquals(5, USERS.query("", null).length);
        assertEquals(Arrays.asList(71L, 72L), entryIds(70));
    }

    /**
     * Quitting employee 11 uses the end date of its current employment relation, 2020-05-01. It
     * reaches both committee user 1 (the employee) and non-employee user 2, whose system user 901
     * is the user of person 1.
     */
    @Test
    public void employeeQuitsCommitteesAndQualificationGroups() throws Exception {
        seed("{" + PEOPLE + ",'hrpi_empentrel':[{'employee':11,'enddate':'2020-05-01','iscurrentversion':'1'}],"
            + "'tdcs_commorguser':[{'id':1,'boid':1,'iscurrentversion':'1','userstatus':'1','isemp':'1','person':{'id':11},'comm':{'id':10},"
            + "'roleentry':[{'id':11},{'id':12,'roleexpiredate':'2020-01-01'}]},"
            + "{'id':2,'boid':2,'iscurrentversion':'1','userstatus':'1','isemp':'0','bosuser':901,'comm':{'id':20}},"
            + "{'id':3,'boid':3,'iscurrentversion':'1','userstatus':'1','isemp':'1','person':{'id':12},'comm':{'id':10}}],"
            + "'tdcs_certgroup':[{'id':70,'commorg':{'id':10},'certcentry':[{'id':71,'person':{'id':11}},"
            + "{'id':72,'ctteeper':{'id':2}},{'id':73,'ctteeper':{'id':3}},{'id':74,'person':{'id':12}}]}]}");
        call("CommUserApplicationService", "quit", 11L);
        // Users 1 and 2 both exit on the relation's end date, the first matched by employee and
        // the second by system user.
        for (long id : new long[]{1, 2}) {
            assertEquals("2", user(id).getString("userstatus"));
            assertEquals(day("2020-05-01"), user(id).getDate("quitdate"));
        }
        // Open role 11 ends on 2020-05-01, while role 12, which expired on 2020-01-01, keeps its
        // date.
        assertEquals(Arrays.asList(day("2020-05-01"), day("2020-01-01")), user(1).getDynamicObjectCollection("roleentry")
            .stream().map(r -> r.getDate("roleexpiredate")).collect(Collectors.toList()));
        // User 3 is employee 12, so it stays active.
        assertEquals("1", user(3).getString("userstatus"));
        // Entries 71 (employee 11) and 72 (committee user 2) are removed, while 73 and 74 are tied
        // to employee 12 and stay.
        assertEquals(Arrays.asList(73L, 74L), entryIds(70));
    }

    /**
     * Covers a quit with no employment end date and a quit whose personnel lookup throws.
     */
    @Test
    public void quitWithoutRelationEndsToday() {
        // no employment relation and no system user: the quit date is now, found by employee only
        seed("{'tdcs_commorguser':[{'id':1,'boid':1,'iscurrentversion':'1','userstatus':'1','person':{'id':11},'comm':{'id':10}},"
            + "{'id':2,'boid':2,'iscurrentversion':'1','userstatus':'1','person':{'id':12},'comm':{'id':10}}]}");
        new CommUserApplicationService().quit(11L);
        assertEquals("2", user(1).getString("userstatus"));
        // The quit date comes from the clock, so the check is that it lies within one minute of
        // now rather than matching a fixed value.
        assertTrue(new Date().getTime() - user(1).getDate("quitdate").getTime() < 60000L);
        // the personnel service unreachable: the quit fails for the caller and changes nothing
        Registry.register("hrpi", service -> {
            throw new KDException("unreachable");
        });
        try {
            // The KDException must reach the caller, and user 2 must still be active afterwards.
            call("CommUserApplicationService", "quit", 12L);
            fail();
        } catch (KDException expected) {
            assertEquals("1", user(2).getString("userstatus"));
        }
    }

    /**
     * User 1 is not a super user and holds one permission on the committee entity in org 100.
     * Frames 1 and 3 are created in org 100, with frame 3 disabled, and frame 2 is created in org
     * 200. In frame 1, committees 10, 11 (child of 10) and 12 (parent 99) are enabled and 13 is
     * disabled; committee 14 sits in frame 2. Jobs 30 and 31 belong to committees 10 and 14.
     */
    private static final String FRAMES = "{'bos_user':[{'id':1,'issuperuser':false}],"
        + "'perm_userperm':[{'user':1,'entity':'tdcs_commorg','permitem':'47150e89000000ac','org':100}],"
        + "'tdcs_commorgframe':[{'id':1,'enable':'1','createorg':100,'total':0},{'id':2,'enable':'1','createorg':200},"
        + "{'id':3,'enable':'0','createorg':100}],"
        + "'tdcs_commorg':[{'id':10,'name':'A','commframe':1,'enable':'1'},"
        + "{'id':11,'name':'B','commframe':1,'enable':'1','parentcomm':[{'fbasedataid':{'id':10}}]},"
        + "{'id':12,'name':'C','commframe':1,'enable':'1','parentcomm':[{'fbasedataid':{'id':99}}]},"
        + "{'id':13,'name':'D','commframe':1,'enable':'0'},{'id':14,'name':'E','commframe':2,'enable':'1'}],"
        + "'tdcs_commorgjob':[{'id':30,'commorg':10,'commframe':1},{'id':31,'commorg':14,'commframe':2}]}";

    /**
     * Checks the lookups by id and the count of committees in a frame, then checks that
     * updateCommOrgSize writes that count into the frame's total.
     */
    @Test
    public void committeeAndFrameLookupsAndFrameCommitteeCount() {
        seed(FRAMES);
        CommOrgApplicationService service = new CommOrgApplicationService();
        assertEquals("A", service.getCommOrgDO(10L).getString("name"));
        assertEquals("B", service.queryOneCommOrg(11L).getString("name"));
        assertEquals(2, service.queryCommOrgDataByPkId("id,name", Arrays.asList(10L, 14L)).length);
        assertEquals(30L, service.queryParentCommOrgJobData(Collections.singletonList(10L))[0].getLong("id"));
        assertEquals(31L, service.queryCommFramJobData(Collections.singleton(2L))[0].getLong("id"));
        // Of the three frames, only frame 1 is enabled and created in org 100, the org of user 1's
        // permission, and exactly one frame is expected.
        assertEquals(1, service.queryAllCommFrame("tdcs_commorg").length);
        assertEquals(2L, service.queryOneCommFrame(2L).getLong("id"));
        assertEquals(2, service.getCommFrameById(Arrays.asList(1L, 2L)).length);
        // roots and committees whose parent is in the frame count; disabled ones do not
        assertEquals(2, service.getCommOrgSize(1L));
        assertEquals(0, service.getCommOrgSize(9L));
        call("CommOrgApplicationService", "updateCommOrgSize", 1L,
            service.getCommFrameById(1L)[0]);
        // The frame's total was seeded as 0, so reading 2 shows that the count was written back.
        assertEquals(2, new HRBaseServiceHelper("tdcs_commorgframe").queryOne(1L).getInt("total"));
    }

    /**
     * isSameCommFrameId compares a base64-serialized set of frame ids with the frames user 1 can
     * use now, and canUserCommFrame checks a single frame id.
     */
    @Test
    public void frameScopeCheckAgainstCachedFrames() {
        seed(FRAMES);
        CommOrgService form = new CommOrgService();
        // An empty string and a serialized empty set both count as matching.
        assertTrue(form.isSameCommFrameId("", "tdcs_commorg"));
        assertTrue(form.isSameCommFrameId(SerializationUtils.serializeToBase64(new HashSet<Long>()), "tdcs_commorg"));
        String cached = SerializationUtils.serializeToBase64(new HashSet<>(Collections.singletonList(1L)));
        assertTrue(form.isSameCommFrameId(cached, "tdcs_commorg"));
        // Frame id 0 is accepted, and so is frame 1 from org 100, while frame 2 in org 200 is
        // refused.
        assertTrue(form.canUserCommFrame(0L, "tdcs_commorg"));
        assertTrue(form.canUserCommFrame(1L, "tdcs_commorg"));
        assertFalse(form.canUserCommFrame(2L, "tdcs_commorg"));
        // a new grant widens the scope: the cached frames no longer match
        seed("{'perm_userperm':[{'user':1,'entity':'tdcs_commorg','permitem':'47150e89000000ac','org':200}]}");
        // Frame 2 is now usable, so the cached set {1} no longer matches the current scope.
        assertFalse(form.isSameCommFrameId(cached, "tdcs_commorg"));
        assertTrue(form.canUserCommFrame(2L, "tdcs_commorg"));
    }

    /**
     * Employee 12 (person 2) appears as current user 1 in committee 10, with roles Chair from
     * 2021-03-01 and Member from 2021-01-01 to 2021-02-01. The same employee appears as exited
     * user 3 in committee 20 and as former version 6 of user 1. User 2 is a non-employee with
     * system user 902, and user 4 is employee 11 in committee 20. Committee 10 owns groups 70 and
     * 80, and committee 20 owns the empty group 90.
     */
    private static final String MEMBERS = "{" + PEOPLE + ",'tdcs_commorguser':["
        + "{'id':1,'boid':1,'iscurrentversion':'1','userstatus':'1','isemp':'1','person':{'id':12,'person':{'id':2}},"
        + "'comm':{'id':10,'name':'A'},'roleentry':[{'commrole':{'id':50,'name':'Chair'},'roleeffectdate':'2021-03-01'},"
        + "{'commrole':{'id':51,'name':'Member'},'roleeffectdate':'2021-01-01','roleexpiredate':'2021-02-01'}]},"
        + "{'id':2,'boid':2,'iscurrentversion':'1','userstatus':'1','isemp':'0','bosuser':902,'comm':{'id':10},'name':'Out'},"
        + "{'id':3,'boid':3,'iscurrentversion':'1','userstatus':'2','isemp':'1','person':{'id':12,'person':{'id':2}},'comm':{'id':20,'name':'B'}},"
        + "{'id':4,'boid':4,'iscurrentversion':'1','userstatus':'1','isemp':'1','person':{'id':11,'person':{'id':1}},'comm':{'id':20}},"
        + "{'id':6,'boid':1,'iscurrentversion':'0','userstatus':'1','isemp':'1','person':{'id':12,'person':{'id':2}},'comm':{'id':10}}],"
        + "'tdcs_certgroup':[{'id':70,'commorg':{'id':10},'certcentry':["
        + "{'id':71,'person':{'id':11,'person':{'id':1}},'source':'1','membername':'P1','certmbrrole':[{'fbasedataid':{'id':60,'name':'Lead','number':'L'}}]},"
        + "{'id':72,'ctteeper':{'id':2},'source':'2','membername':'Out','certmbrrole':[{'fbasedataid':{'id':60}},{'fbasedataid':{'id':61,'name':'Rev'}}]},"
        + "{'id':73,'ctteeper':{'id':1},'person':{'id':12,'person':{'id':2}},'source':'2','membername':'P2'}]},"
        + "{'id':80,'commorg':{'id':10},'certcentry':[{'id':81,'ctteeper':{'id':4}}]},{'id':90,'commorg':{'id':20}}]}";

    /**
     * Checks a committee's member split, the user count per committee, and a person's committee
     * work history and role experience.
     */
    @Test
    public void membershipSplitCountsAndWorkHistory() throws Exception {
        seed(MEMBERS);
        CommOrgApplicationService service = new CommOrgApplicationService();
        // Committee 10 has current users 1 (employee) and 2 (non-employee), and the map keys are
        // spelled "emp" and "noEMp".
        Map<String, List<Long>> members = service.getCommOrgMember(10L);
        assertEquals(Collections.singletonList(1L), members.get("emp"));
        assertEquals(Collections.singletonList(2L), members.get("noEMp"));
        // Id 0 gives an empty map rather than null.
        assertTrue(service.getCommOrgMember(0L).isEmpty());
        // exited users and former versions are not counted; committees without users are absent
        assertEquals(2, service.getCommOrgUserSize(10L));
        // Committee 20 counts only user 4, because user 3 has exited. Committee 30 has no users
        // and therefore no key, which leaves two entries.
        Map<Long, Integer> sizes = service.getCommOrgUserSizes(Arrays.asList(10L, 20L, 30L));
        assertEquals(2, sizes.size());
        assertEquals(Integer.valueOf(1), sizes.get(20L));
        // Person 2 has two current records: user 1 in A, which comes first, and exited user 3 in
        // B. Version 6 is excluded.
        List<Map<String, Object>> records = service.getPersonCommWorkRecord(2L);
        assertEquals(2, records.size());
        Map<String, Object> first = records.get(0);
        assertEquals("A", first.get("commName"));
        // The map values are untyped, so the role list is cast before the first role's name is
        // read.
        assertEquals("Chair", ((List<Map<String, Object>>) first.get("roleEntry")).get(0).get("roleName"));
        assertEquals("2", records.get(1).get("userStatus"));
        // Person id 0 gives an empty list.
        assertTrue(service.getPersonCommWorkRecord(0L).isEmpty());
        // only roles effective strictly inside the window
        CommUserApplicationService users = new CommUserApplicationService();
        // In the window from 2021-01-01 to 2021-06-01, Chair starts on 2021-03-01, which is
        // inside. Member starts exactly on the window start and is left out, which leaves one row.
        List<Map<String, Object>> exp = users.queryCommUserWorkExpByEmployeeIdAndEffectDate(12L, day("2021-01-01"), day("2021-06-01"));
        assertEquals(1, exp.size());
        assertEquals(50L, exp.get(0).get("roleId"));
        assertEquals(10L, exp.get(0).get("commOrgId"));
        assertEquals("A", exp.get(0).get("commOrgName"));
        assertEquals(2, users.queryByPersonId("id", 2L).length);
    }

    @Test
    public void qualificationGroupMembersUsersRolesAndQueries() {
        seed(MEMBERS);
        CommOrgApplicationService service = new CommOrgApplicationService();
        // Group 70 has three entries.
        assertEquals(3, service.getCertificationGroupMember(70L).size());
        assertTrue(service.getCertificationGroupMember(0L).isEmpty());
        // Id 0 and the unknown id 999 both give an empty list.
        assertTrue(service.getCertificationGroupMember(999L).isEmpty());
        assertEquals(70L, service.queryOneCertificationGroup(70L).getLong("id"));
        // employee member 11 → 901, non-employee committee user 2 → 902, employee committee user 1 → person 12 → 903
        assertEquals(new TreeSet<>(Arrays.asList(901L, 902L, 903L)), new TreeSet<>(service.getCertGroupUserById(70L)));
        // There are three ids and no repeats, because each entry resolves to a different user.
        assertEquals(3, service.getCertGroupUserById(70L).size());
        // Group 90 has no entries and so no users.
        assertTrue(service.getCertGroupUserById(90L).isEmpty());
        List<Map<String, Object>> roles = service.getCertGroupRoleMember(70L);
        // Role ids come back as strings, in the order they are first met: 60 from entry 71, then
        // 61 from entry 72.
        assertEquals(Arrays.asList("60", "61"), roles.stream().map(r -> r.get("id")).collect(Collectors.toList()));
        assertEquals("Lead", roles.get(0).get("name"));
        List<Map<String, Object>> leads = (List<Map<String, Object>>) roles.get(0).get("user");
        // Role 60 is held by entry 71 and entry 72, in that order. The first is reported by person
        // id 11 and the second by committee-user id 2.
        assertEquals(2, leads.size());
        assertEquals(11L, leads.get(0).get("person"));
        assertEquals(2L, leads.get(1).get("ctteeper"));
        assertTrue(service.getCertGroupRoleMember(0L).isEmpty());
        // Person 2 is found in group 70 through entry 73, and person 1 in one group through entry
        // 71.
        assertEquals(70L, service.queryCertMemberByPersonId("id", 2L)[0].getLong("id"));
        assertEquals(1, service.queryCertMemberByPersonId("id", 1L).length);
        // An empty filter list returns all three groups, and a filter on committee 20 leaves only
        // group 90.
        assertEquals(3, service.queryCerGroupByAnyFilter("id", Collections.emptyList()).length);
        assertEquals(1, service.queryCerGroupByAnyFilter("id", Collections.singletonList(new QFilter("commorg", "=", 20L))).length);
        CertGroupApplicationService groups = new CertGroupApplicationService();
        assertEquals(3, groups.getCertGroupSize(70L));
        // Committee 10 owns groups 70 and 80 and committee 20 owns group 90. Committee 30 owns
        // none and gets no key.
        Map<Long, Integer> sizes = groups.getCertGroupSizes(Arrays.asList(10L, 20L, 30L));
        assertEquals(Integer.valueOf(2), sizes.get(10L));
        assertEquals(Integer.valueOf(1), sizes.get(20L));
        assertFalse(sizes.containsKey(30L));
        assertEquals(1, groups.queryByPersonId("id", 2L).length);
        // With employee 12 and committee user id 2, entries 73 (employee 12) and 72 (user 2) are
        // removed, which leaves 71.
        groups.quit(12L, Collections.singletonList(2L));
        assertEquals(Collections.singletonList(71L), entryIds(70));
    }

    /**
     * Renaming and renumbering person 2 must reach every committee-user version and every group
     * entry tied to that person.
     */
    @Test
    public void nameAndNumberFollowThePerson() {
        seed(MEMBERS);
        new CommUserApplicationService().updateNameByPersonId("Neu", 2L);
        new CommUserApplicationService().updateNumberByPersonId("N2", 2L);
        // Sorted by id, users 1 and 3 and old version 6 belong to person 2 and are renamed; user 2
        // keeps Out and user 4 has no name.
        assertEquals(Arrays.asList("Neu", "Out", "Neu", null, "Neu"), Arrays.stream(USERS.query("", null, "id"))
            .map(u -> u.getString("name")).collect(Collectors.toList()));
        assertEquals("N2", user(3).getString("number"));
        CertGroupApplicationService groups = new CertGroupApplicationService();
        groups.updateCerGroupEntryUserNameByPersonId("Neu", 2L);
        groups.updateCerGroupEntryUserNumberByPersonId("N2", 2L);
        DynamicObject group = GROUPS.queryOne(70L);
        // Only entry 73 is tied to person 2, so P1 and Out stay as they were.
        assertEquals(Arrays.asList("P1", "Out", "Neu"), group.getDynamicObjectCollection("certcentry").stream()
            .map(e -> e.getString("membername")).collect(Collectors.toList()));
        assertEquals("N2", group.getDynamicObjectCollection("certcentry").get(2).getString("membernumber"));
    }

    /**
     * Runs two upgrade tasks in turn. The first fills missing unique keys on group entries, and
     * the second fills missing member names, numbers and person links.
     */
    @Test
    public void upgradeTasksFillUniqueKeysAndMemberIdentity() {
        seed("{'tdcs_certgroup':[{'id':70,'certcentry':["
            + "{'id':71,'isemp':'1','membername':'A','membernumber':'001'},"
            + "{'id':72,'isemp':'0','membername':'','ctteeper':{'id':2,'name':'B','number':'X2','phonenum':'139'}},"
            + "{'id':73,'isemp':'0','membername':'Keep','uniquekey':'k','ctteeper':null},"
            + "{'id':74,'isemp':'1','membername':'','membernumber':'002','uniquekey':'old'},"
            + "{'id':75,'isemp':'1','membername':'','ctteeper':{'id':1,'person':{'id':12,'person':{'id':2,'name':'P2','number':'N2'}}}}]},"
            + "{'id':80,'certcentry':[{'id':81,'isemp':'1','membername':'','person':{'id':11,'person':{'id':1,'name':'P1','number':'N1'}}},"
            + "{'id':82,'isemp':'0','membername':'Z','membernumber':'z','ctteeper':{'id':3,'name':'C','number':'X3'}}]},"
            + "{'id':90,'certcentry':[{'id':91,'isemp':'0','ctteeper':{'id':4,'name':'Eve','number':'X4'}}]}]}");
        dispatch(UpgradeCertGroupEntryUniqueKeyTask.class);
        // Employee entry 71 gets name;number, which is A;001. Non-employee entry 72 gets its
        // committee user's name;phone, which is B;139. Entries 73 and 74 keep the keys they
        // already had, and 75 stays null.
        assertEquals(Arrays.asList("A;001", "B;139", "k", "old", null), GROUPS.queryOne(70L).getDynamicObjectCollection("certcentry")
            .stream().map(e -> e.getString("uniquekey")).collect(Collectors.toList()));
        // a missing phone number leaves the key as it was
        assertNull(GROUPS.queryOne(80L).getDynamicObjectCollection("certcentry").get(1).getString("uniquekey"));
        dispatch(UpgradeCertGroupEntryUserInfoTask.class);
        List<DynamicObject> rows = GROUPS.queryOne(70L).getDynamicObjectCollection("certcentry");
        // Empty names are filled from the committee user (72 gets B) or from the linked person (75
        // gets P2). A name that is already set, such as Keep, is left alone, and 74 has no source
        // and stays empty.
        assertEquals(Arrays.asList("A", "B", "Keep", "", "P2"), rows.stream().map(e -> e.getString("membername")).collect(Collectors.toList()));
        assertEquals("X2", rows.get(1).getString("membernumber"));
        // Entry 75 also gains person 12, the employee behind committee user 1, along with that
        // person's number N2.
        assertEquals(12L, rows.get(4).getLong("person.id"));
        assertEquals("N2", rows.get(4).getString("membernumber"));
        List<DynamicObject> other = GROUPS.queryOne(80L).getDynamicObjectCollection("certcentry");
        // Entry 81 takes N1 from employee 11's person, while 82 already had the name Z and keeps
        // it.
        assertEquals("N1", other.get(0).getString("membernumber"));
        assertEquals("Z", other.get(1).getString("membername"));
        // a member name never set counts as empty
        assertEquals("Eve", GROUPS.queryOne(90L).getDynamicObjectCollection("certcentry").get(0).getString("membername"));
    }

    /**
     * Checks employee 11's process records in date order, and the final results within a date
     * window.
     */
    @Test
    public void processRecordsOfAnEmployeeOrderedAndWithinWindow() throws Exception {
        seed("{'tdcs_cerprocessrecord':["
            + "{'id':1,'employee':11,'cerstand':{'id':5,'name':'S'},'cerlevel':{'id':6,'name':'L1'},'submittime':'2021-01-01','cerresult':'pass'},"
            + "{'id':2,'employee':11,'cerstand':{'id':5,'name':'S'},'submittime':'2021-03-01','cerresult':'fail','appealresult':'pass'},"
            + "{'id':3,'employee':11,'submittime':'2021-02-01','cerresult':'fail','appealresult':''},"
            + "{'id':4,'employee':12,'submittime':'2021-02-01','cerresult':'pass'}]}");
        CerProcessRecordApplicationService service = new CerProcessRecordApplicationService();
        List<Map<String, Object>> all = service.queryByEmpIdOrderByMs(11L);
        // The records are ordered newest first by submit time: 2 (March), 3 (February), then 1
        // (January). Employee 12's record 4 is excluded.
        assertEquals(Arrays.asList(2L, 3L, 1L), all.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        assertEquals("S", all.get(0).get("cerstandtxt"));
        // The window from 2021-02-01 to 2021-03-01 keeps records 2 and 3, which fall on its two
        // bounds, so both bounds are inclusive; record 1 is left out.
        List<Map<String, Object>> window = service.queryCerApplyResultByEmpIdAndDate(11L, day("2021-02-01"), day("2021-03-01"));
        assertEquals(2, window.size());
        // Record 2 failed but its appeal passed, so its end result is pass. Record 3 has an empty
        // appeal result, so its own fail stands.
        assertEquals("pass", window.get(0).get("endresult"));
        assertEquals(5L, window.get(0).get("cerstandid"));
        assertEquals("fail", window.get(1).get("endresult"));
        // Record 3 has no level, and this is reported as 0 rather than null.
        assertEquals(0L, window.get(1).get("cerlevelid"));
        // Null bounds leave the window open, so all three of employee 11's records are returned.
        assertEquals(3, service.queryCerApplyResultByEmpIdAndDate(11L, null, null).size());
        // A start of 2022-01-01 comes after every record, so nothing is returned.
        assertTrue(service.queryCerApplyResultByEmpIdAndDate(11L, day("2022-01-01"), null).isEmpty());
    }
}
