package kd.tdc.tdcs.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.tdc.tdcs.bussiness.application.TalentFileApplicationService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;
import kd.tdc.tdcs.bussiness.task.talentfile.TalentFileCertSyncTask;
import kd.tdc.tdcs.bussiness.task.talentfile.TaskResultResponse;

public class LicenceTalentFileTest extends StoreTestCase {

    private static final String APP = "250E313JJAPH";
    private static final String OBJ = "tlmg_talentfile";
    private static final String GROUP = APP + "_" + OBJ;
    private static final HRBaseServiceHelper SEATS = new HRBaseServiceHelper("tdcs_certdetail");

    private static void seedPersons() {
        seed("{'hrpi_person':["
            + "{'id':11,'personindexid':911,'name':'张三','number':'A01','iscurrentversion':'1','datastatus':'1'},"
            + "{'id':12,'personindexid':912,'name':'李四','number':'A02','iscurrentversion':'1','datastatus':'1'},"
            + "{'id':13,'personindexid':913,'name':'王五','number':'A03','iscurrentversion':'1','datastatus':'1'}]}");
    }

    /** A seat row; a null signature stands for the valid one. */
    private static void seedSeat(long pid, String group, String shastr) {
        String sign = shastr != null ? shastr : HRBizCertSignHelper.getSignData(String.valueOf(pid), group + "-1");
        seed("{'tdcs_certdetail':[{'id':" + (5000 + pid) + ",'pid':" + pid + ",'groupid':'" + group + "','shastr':'"
            + sign + "','holdtime':'2020-01-01','modifytime':'2020-01-01'}]}");
    }

    private static List<Long> seatPids(String group) {
        return Arrays.stream(SEATS.query("pid", new QFilter[] {new QFilter("groupid", "=", group)}))
            .map(row -> row.getLong("pid")).sorted().collect(Collectors.toList());
    }

    private static void seedTalentFiles() {
        seed("{'tdcs_talentfile':["
            + "{'id':1,'person':{'id':11},'employee':{'id':21},'org':{'id':100},'adminorg':{'id':500},'position':{'id':700},"
            + "'stdposition':{'id':800},'job':{'id':900},'isprimary':false,'iscurrentversion':'1','datastatus':'1','name':'张三','number':'A01'},"
            + "{'id':2,'person':{'id':11},'employee':{'id':21},'org':{'id':200},'adminorg':{'id':600},'isprimary':true,"
            + "'iscurrentversion':'1','datastatus':'1','name':'张三','number':'A01'},"
            + "{'id':3,'person':{'id':12},'employee':{'id':22},'org':{'id':100},'adminorg':{'id':500},'isprimary':true,"
            + "'iscurrentversion':'1','datastatus':'2','name':'李四','number':'A02'},"
            + "{'id':4,'person':{'id':13},'employee':{'id':23},'org':{'id':100},'adminorg':{'id':600},'isprimary':true,"
            + "'iscurrentversion':'1','datastatus':'1','name':'王五','number':'A03'}]}");
    }

    @Test
    public void verifyCertByPersonIdIsRefusedWithPersonPrompt() {
        seedPersons();
        Map<String, Object> result = TDCSCertCommonHelper.verifyCertByPersonId(APP, OBJ, Arrays.asList(11L, 12L));
        assertEquals("FORBID", result.get("STATE"));
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), new HashSet<>((List<?>) result.get("NEXISTID")));
        assertFalse(result.containsKey("EXCEPTID"));
        Map<?, ?> data = (Map<?, ?>) result.get("DATA");
        assertEquals("FORBIDDEN", data.get("infoType"));
        assertEquals(TDCSCertCommonHelper.getForbiddenHtmlMessage(), data.get("FD_HTML_MESSAGE"));
        assertEquals("张三、李四许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", result.get("MSG"));
        assertTrue(((String) result.get("FAIL_HTML_MESSAGE")).endsWith("padding: 5px;\">张三、李四</p>"));

        // a valid seat is not reported, a forged one is, by person id
        seedSeat(913L, GROUP, null);
        seedSeat(911L, GROUP, "forged");
        result = TDCSCertCommonHelper.verifyCertByPersonId(APP, OBJ, Arrays.asList(11L, 13L));
        assertEquals("FORBID", result.get("STATE"));
        assertEquals(Collections.singletonList(11L), result.get("EXCEPTID"));
        assertFalse(result.containsKey("NEXISTID"));
        assertTrue(((String) result.get("FAIL_HTML_MESSAGE")).startsWith("<p>张三（A01）<font"));
    }

    @Test
    public void seatsAreNotReservedUnderRefusal() {
        seedPersons();
        seedSeat(913L, GROUP, null);
        Map<String, Object> result = TDCSCertCommonHelper.updateUsedCertCount(APP, OBJ, Arrays.asList(911L, 912L, 911L));
        assertEquals("FALSE", result.get("STATE"));
        assertEquals("FORBIDDEN", ((Map<?, ?>) result.get("DATA")).get("infoType"));
        assertEquals(Collections.singletonList(913L), seatPids(GROUP));

        // everyone already holds a seat: only the modify time is refreshed, without a licence call
        result = TDCSCertCommonHelper.updateUsedCertCount(APP, OBJ, Arrays.asList(913L, 913L));
        assertEquals("TRUE", result.get("STATE"));
        assertFalse(result.containsKey("DATA"));
        DynamicObject seat = SEATS.queryOne("", 5913L);
        assertTrue(seat.getDate("modifytime").after(seat.getDate("holdtime")));
        assertEquals(Collections.singletonList(913L), seatPids(GROUP));

        result = TDCSCertCommonHelper.prepareVerifyCertCount(APP, OBJ, Arrays.asList(911L, 913L));
        assertEquals(Collections.singletonList(911L), result.get("NEXISTID"));
        assertEquals(Collections.singletonList(913L), result.get("EXISTID"));
        assertEquals(Collections.emptyList(), result.get("EXCEPTID"));
        assertEquals("FORBIDDEN", ((Map<?, ?>) result.get("DATA")).get("infoType"));
        assertEquals(Collections.singletonList(913L), seatPids(GROUP));
    }

    @Test
    public void releaseRemovesOnlyTheGroupSeatsOfThoseIds() {
        seedPersons();
        seedSeat(911L, GROUP, null);
        seedSeat(912L, GROUP, "forged");
        seedSeat(913L, GROUP, null);
        seed("{'tdcs_certdetail':[{'id':1,'pid':911,'groupid':'other','shastr':'x'}]}");
        TDCSCertCommonHelper.releaseCertByPersonId(APP, OBJ, Arrays.asList(11L, 12L, 99L));
        assertEquals(Collections.singletonList(913L), seatPids(GROUP));
        assertEquals(Collections.singletonList(911L), seatPids("other"));
        TDCSCertCommonHelper.releaseCertByPid(APP, OBJ, Arrays.asList(913L, 914L));
        assertEquals(Collections.emptyList(), seatPids(GROUP));

        assertThrows(KDBizException.class,
            () -> TDCSCertCommonHelper.releaseCertByPersonId(APP, OBJ, Collections.singletonList(99L)));
        assertThrows(KDBizException.class, () -> TDCSCertCommonHelper.convertPidByIds(null));
    }

    @Test
    public void refusedGroupIsNotResigned() {
        seedSeat(911L, GROUP, "forged");
        TDCSCertCommonHelper.updateCertDetailShaStr(GROUP);
        DynamicObject seat = SEATS.queryOne("", 5911L);
        assertEquals("forged", seat.getString("shastr"));
        assertEquals(seat.getDate("holdtime"), seat.getDate("modifytime"));
    }

    @Test
    public void licenceHasExpired() {
        assertEquals(Boolean.TRUE, TDCSCertCommonHelper.isLicenseExpired());
        assertEquals("许可正版验证已过期", TDCSCertCommonHelper.getLicenseExpiredTitle());
        assertTrue(TDCSCertCommonHelper.getLicenseExpiredHtmlMessage().contains("已过期"));
    }

    @Test
    public void certSyncReleasesDisabledFilesThenEndsOnRefusal() throws Exception {
        seedPersons();
        seedTalentFiles();
        // person 11 keeps an enabled file; person 12 has only a disabled one
        seed("{'tdcs_talentfile':[{'id':5,'person':{'id':11},'employee':{'id':21},'iscurrentversion':'1','datastatus':'2'}]}");
        seedSeat(911L, GROUP, null);
        seedSeat(912L, GROUP, null);
        JobInfo job = new JobInfo();
        job.setTaskClassname(TalentFileCertSyncTask.class.getName());
        job.getParams().put("number", "A01,A03");
        JobClient.dispatch(job);
        assertEquals(Collections.singletonList(911L), seatPids(GROUP));

        Method sync = TalentFileCertSyncTask.class.getDeclaredMethod("sync", Map.class);
        sync.setAccessible(true);
        TaskResultResponse<?> result = (TaskResultResponse<?>) sync.invoke(new TalentFileCertSyncTask(), new HashMap<>());
        assertFalse(result.isSuccess());
        assertEquals("500", result.getCode());
        assertEquals("cert count is 0", result.getErrorMessage());
        assertEquals(Collections.singletonList(911L), seatPids(GROUP));
    }

    @Test
    public void talentFileServiceAnswersAndSyncsFromPerson() {
        seedTalentFiles();
        TalentFileApplicationService service = new TalentFileApplicationService();
        List<Map<String, Object>> info = service.queryTalentFileInfo(Collections.singletonList(100L),
            Collections.singletonList(500L), null);
        assertEquals(1, info.size());
        assertEquals(1L, info.get(0).get("id"));
        assertEquals(11L, info.get(0).get("person"));
        assertEquals(500L, info.get(0).get("adminorg"));
        info = service.queryTalentFileInfo(null, Collections.singletonList(600L), Collections.singletonMap("employee", 23L));
        assertEquals(Collections.singletonList(4L), info.stream().map(m -> m.get("id")).collect(Collectors.toList()));
        assertEquals(3, service.queryTalentFileInfo(Arrays.asList(100L, 200L), null, null).size());

        // by registered name, as the platform calls it: disabled files drop out, the primary file wins
        Map<?, ?> byEmp = (Map<?, ?>) DispatchServiceHelper.invokeBizService("tdc", "tdcs",
            "TalentFileApplicationService", "queryTalentFileByEmpIds", Arrays.asList(21L, 22L, 23L));
        Map<Long, Long> expected = new HashMap<>();
        expected.put(21L, 2L);
        expected.put(23L, 4L);
        assertEquals(expected, byEmp);
        assertEquals(1L, (long) service.queryTalentFileByEmpIds(100L, Collections.singletonList(21L)).get(21L).get("id"));
        Map<String, Long> anyOrg = service.queryTalentFileByEmpIds(0L, Collections.singletonList(21L)).get(21L);
        assertEquals(2L, (long) anyOrg.get("id"));
        assertEquals(200L, (long) anyOrg.get("org"));

        service.updateTalentFileNameByPersonId("张三丰", 11L);
        service.updateTalentFileNumberByPersonId("B01", 11L);
        DynamicObject[] files = service.query("id,name,number,person", new QFilter[] {new QFilter("person", "=", 11L)});
        assertEquals(2, files.length);
        for (DynamicObject file : files) {
            assertEquals("张三丰", file.getString("name"));
            assertEquals("B01", file.getString("number"));
            assertEquals(11L, file.getLong("person.id"));
        }
        assertEquals("王五", service.query("name", new QFilter[] {new QFilter("id", "=", 4L)})[0].getString("name"));
    }

    @Test
    public void queryHelperReadsFiles() {
        seedTalentFiles();
        Map<String, Object> info = TalentFileQueryHelper.getFileInfo(1L);
        assertEquals(7, info.size());
        assertEquals(21L, info.get("employee"));
        assertEquals(900L, info.get("job"));
        assertTrue(TalentFileQueryHelper.getFileInfo(99L).isEmpty());

        Map<Long, Map<String, Object>> batch = TalentFileQueryHelper.batchGetFileInfo(Arrays.asList(1L, 4L, 99L));
        assertEquals(new HashSet<>(Arrays.asList(1L, 4L)), batch.keySet());
        assertEquals(true, batch.get(4L).get("isprimary"));
        assertSame(batch.get(4L).get("talentfile").getClass(), DynamicObject.class);

        Map<Long, Long> mapping = TalentFileQueryHelper.getFileIdPerIdMapping(Arrays.asList(1L, 3L));
        assertEquals(Long.valueOf(11L), mapping.get(1L));
        assertEquals(Long.valueOf(12L), mapping.get(3L));

        assertEquals(2L, TalentFileQueryHelper.getFileInfoByEmpId(21L, 200L).get("id"));
        assertTrue(TalentFileQueryHelper.getFileInfoByEmpId(22L, 100L).isEmpty());
    }
}
