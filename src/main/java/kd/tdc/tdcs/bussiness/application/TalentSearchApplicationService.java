/*
 * Drives the talent search page. It turns a configured search scene into the filter, range and
 * group structures the client renders, runs searches and reshapes the hits into table rows and
 * cards, and manages follow (attention) records along with links to talent files, pools and
 * recommendations. A search normalises the client's filter JSON and fills a SearchPage with
 * SearchParam and QFilter arrays. It then runs the full search and the followed-employees search
 * on a shared pool and waits for both before returning the page. Scene, category and key-logic
 * values are read from the view's page cache, so the scene must be stored there first, and
 * extension plugins may add filters, returned fields, row data and quick-search texts.
 */
package kd.tdc.tdcs.bussiness.application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchCustomFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangeBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.MyAttentionDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.MyFilterSchemeDomainService;
import kd.tdc.tdcs.bussiness.queryhelper.SearchFilterSchemeQueryHelper;
import kd.tdc.tdcs.bussiness.search.SearchBuryPointService;
import kd.tdc.tdcs.common.bo.talentsearch.FilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.FilterOptionVo;
import kd.tdc.tdcs.common.bo.talentsearch.GroupFilterConditionVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchRangeFiledVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchRangeVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultTableHead;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;
import kd.tdc.tdcs.common.constants.talentsearch.TalentSearchConstants;
import kd.tdc.tdcs.enums.talentsearch.TableSizeEnum;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.ObjectUtils;

public class TalentSearchApplicationService {

    private static final Log logger = LogFactory.getLog(TalentSearchApplicationService.class);

    private static final String SCENE_NUMBER = "sceneNumber";

    /**
     * Per-thread map that carries an application number from getAppNumFromParam to the next
     * getAppNumber call on the same thread. getAppNumber removes the map once it reads a value or
     * answers from the view's own parameter, so each handover is used at most once.
     */
    private static final ThreadLocal<Map<String, String>> threadLocal = new ThreadLocal<>();

    /**
     * View whose show parameter getAppNumber consults first. It stays null unless setView is
     * called, and in that case getAppNumber goes straight to the metadata lookup.
     */
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    /**
     * Key under which each row collects its label values as a set. It is also the code of the
     * label table column inserted by setLockLabelAndSearch, so getValueList passes that set
     * through unflattened.
     */
    private static final String LABEL = "label";

    private HrpiService hrpiService = new HrpiService();

    private TalentFileApplicationService talentFileApplicationService =
            new TalentFileApplicationService();

    private TalentFileDomainService talentFileDomainService = new TalentFileDomainService();

    /**
     * Source of every feature switch and display setting read here, such as need-reason,
     * attention, icons, hyperlinks, search line and list sizes. Each getter is called at the point
     * of use, not cached by this class.
     */
    private CommCfgParamApplicationService commCfgParamService =
            new CommCfgParamApplicationService();

    private final MyFilterSchemeDomainService filterSchemeDomainService =
            new MyFilterSchemeDomainService();

    /**
     * Static pool of 20 threads shared by every instance. search submits two tasks per query and
     * blocks the calling thread until both count down, so concurrent searches compete for these
     * threads.
     */
    private static final ExecutorService executor =
            ThreadPools.newExecutorService("TDCS-TALENTSEARCH", 20);

    /**
     * Returns whatever the employee map holds under the person key, cast to String. Returns null
     * when the lookup yields an empty or null map.
     */
    public String getEmployeeNameById(Long employeeId) {
        Map<String, Object> employee = this.hrpiService.getEmployee(employeeId);
        if (ObjectUtils.isNotEmpty(employee)) {
            return (String) employee.get("person");
        } else {
            return null;
        }
    }

    /**
     * Follow records are always scoped to the current request user, so two users following the
     * same employee don't see each other's records.
     */
    public DynamicObject[] getAttention(List<Long> employeeList) {
        Long currentUserId = RequestContext.get().getCurrUserId();
        return MyAttentionDomainService.getAttention(employeeList, currentUserId);
    }

    public List<Map<String, Object>> getMyFilterSchemes(long sceneId) {
        return SearchFilterSchemeQueryHelper.getMyFilterSchemes(sceneId,
                RequestContext.get().getCurrUserId());
    }

    /**
     * Passes the current user id along with the scheme data and returns the id reported by the
     * domain service.
     */
    public Long saveScheme(Long schemeId, long sceneId, String sceneName,
            String schemeSelectedFilter) {
        return this.filterSchemeDomainService.saveFilerScheme(schemeId, sceneId, sceneName,
                schemeSelectedFilter, RequestContext.get().getCurrUserId());
    }

    public void deleteFilterScheme(long schemeId) {
        this.filterSchemeDomainService.deleteFilterScheme(schemeId);
    }

    public DynamicObject[] getAttentionByUserId(Long currentUserId) {
        return MyAttentionDomainService.getAttentionByUserId(currentUserId);
    }

    /**
     * Single-employee form of getAttention. Returns the first follow record found, or null when
     * the current user does not follow that employee.
     */
    public DynamicObject getAttention(Long empId) {
        List<Long> employeeList = new ArrayList<>();
        employeeList.add(empId);
        DynamicObject[] attentions = getAttention(employeeList);
        if (attentions != null && attentions.length > 0) {
            return attentions[0];
        } else {
            return null;
        }
    }

    /**
     * Validates the list, then takes one of two paths. When the config demands a reason, it opens
     * the reason form and leaves saving to that form, whose close callback comes back under
     * eventName. Otherwise it saves the follow records at once and shows a success notice. A null
     * or empty list raises a business exception before anything is saved or opened.
     */
    public void attentionByEmpIds(AbstractFormPlugin plugin, List<Long> employeeList,
            String eventName) {
        IFormView view = plugin.getView();
        if (ObjectUtils.isEmpty(employeeList)) {
            throw new KDBizException(
                    ResManager.loadKDString("缺失参数", "TalentSearchApplicationService_6",
                            "tdc-tdcs-business", new Object[0]));
        }
        Boolean needReason = this.commCfgParamService.getNeedReason();
        if (needReason) {
            this.showAttentionReasonForm(plugin, employeeList, eventName);
        } else {
            this.attention(employeeList, null);
            view.showSuccessNotification(
                    ResManager.loadKDString("已关注成功。", "TalentSearchAttentionSuccess",
                            "tdc-tdcs-business", new Object[0]));
        }
    }

    /**
     * Table variant of attentionByEmpIds. Employee ids arrive as strings under employeeids in the
     * JSON event arguments and are parsed to Long, so a non-numeric id throws
     * NumberFormatException before validation. Without a reason form, the follow is saved and the
     * search is rerun so the table reflects the new state. With one, the raw eventArgs travel into
     * the form so the refresh can happen after it closes.
     */
    public void tableAttentionByEmpIds(AbstractFormPlugin plugin, String eventArgs,
            String eventName) {
        IFormView view = plugin.getView();
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        List<String> employees = (List) eventParam.get("employeeids");
        List<Long> employeeList =
                employees.stream().map(item -> Long.valueOf(item)).collect(Collectors.toList());
        if (ObjectUtils.isEmpty(employeeList)) {
            throw new KDBizException(
                    ResManager.loadKDString("缺失参数", "TalentSearchApplicationService_6",
                            "tdc-tdcs-business", new Object[0]));
        }
        Boolean needReason = this.commCfgParamService.getNeedReason();
        if (needReason) {
            this.showAttentionReasonFormWithCloseback(plugin, employeeList, eventArgs, eventName);
        } else {
            this.attention(employeeList, null);
            this.setSearchFowareData(view, eventName, eventArgs, employeeList);
            view.showSuccessNotification(
                    ResManager.loadKDString("已关注成功。", "TalentSearchAttentionSuccess",
                            "tdc-tdcs-business", new Object[0]));
        }
    }

    public void setSearchFowareData(IFormView view, String eventName, String eventArgs,
            List<Long> employeeList) {
        // The same JSON is parsed twice. The typed SearchPage carries paging and the search
        // parameter object, and the raw map carries qFilters, isAll and searchParam, which search
        // and setPageParm read separately.
        SearchPage<SearchResultVO> page = JSON.parseObject(eventArgs,
                new TypeReference<SearchPage<SearchResultVO>>() {
                });
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        this.search(page, eventParam, view);
        // The search column is removed after searching, because setTableHead always inserts it
        // alongside the person number column.
        this.dealShowTable(page);
        this.setTableAttenionFowareData(view, eventName, employeeList, page);
    }

    /**
     * Only when the showSearchLine setting is exactly the string "0" is the head rebuilt without
     * the column whose code is search, with all other columns kept in order. Any other value,
     * including null, leaves the head as built. An empty head becomes an empty list.
     */
    public void dealShowTable(SearchPage<SearchResultVO> page) {
        if ("0".equals(this.commCfgParamService.showSearchLine())) {
            List<SearchResultTableHead> tableHead = page.getSmartSearchResp().getTableHead();
            List<SearchResultTableHead> tableHeadNew = new ArrayList<>();
            if (HRCollUtil.isNotEmpty(tableHead)) {
                tableHead.forEach(searchResultTableHead -> {
                    if (!"search".equals(searchResultTableHead.getCode())) {
                        tableHeadNew.add(searchResultTableHead);
                    }
                });
            }
            page.getSmartSearchResp().setTableHead(tableHeadNew);
        }
    }

    /**
     * Builds one follow record per employee for the current user, passing sourceDynamicObject
     * through to the domain service. All records are saved by a single save operation on
     * tdcs_myattention. The operation result is returned unchanged, so callers decide what to do
     * with failures.
     */
    public OperationResult attention(List<Long> employeeIds, DynamicObject sourceDynamicObject) {
        OperateOption operateOption = OperateOption.create();
        Long currentUserId = RequestContext.get().getCurrUserId();
        List<DynamicObject> myattentions = MyAttentionDomainService
                .getAttentionDynamicObjects(sourceDynamicObject, currentUserId, employeeIds);

        return OperationServiceHelper.executeOperate("save", "tdcs_myattention",
                myattentions.toArray(new DynamicObject[0]), operateOption);
    }

    /**
     * Opens the tdcs_myattention bill as a modal in add-new mode with the employee ids under
     * customEmployeeIds. The close callback routes to plugin with eventName as its action id,
     * which is where saving and any follow-up happen.
     */
    public void showAttentionReasonForm(AbstractFormPlugin plugin, List<Long> employeeList,
            String eventName) {
        IFormView view = plugin.getView();
        Map<String, Object> params = new HashMap(8);
        params.put("customEmployeeIds", employeeList);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tdcs_myattention");
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setCustomParams(params);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, eventName));
        view.showForm(billShowParameter);
    }

    /**
     * Same as showAttentionReasonForm, but the original table eventArgs are passed too under
     * attentionEventArgs. This lets the close handler rerun the search that the table was showing.
     */
    public void showAttentionReasonFormWithCloseback(AbstractFormPlugin plugin,
            List<Long> employeeList, String eventArgs, String eventName) {
        IFormView view = plugin.getView();
        Map<String, Object> params = new HashMap(8);
        params.put("customEmployeeIds", employeeList);
        params.put("attentionEventArgs", eventArgs);
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tdcs_myattention");
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setCustomParams(params);
        billShowParameter.setCloseCallBack(new CloseCallBack(plugin, eventName));
        view.showForm(billShowParameter);
    }

    public void cancelAttention(IFormView view, List<Long> employeeList) {
        this.cancelAttentionOpera(employeeList);
        view.showSuccessNotification(
                ResManager.loadKDString("已取消关注。", "TalentSearchAttentionCancel",
                        "tdc-tdcs-business", new Object[0]));
    }

    /**
     * Deletes the current user's follow records for the listed employees. Employees without a
     * record are simply not found, and when none exist no delete operation runs at all. A null or
     * empty list raises a business exception.
     */
    public void cancelAttentionOpera(List<Long> employeeList) {
        if (ObjectUtils.isEmpty(employeeList)) {
            throw new KDBizException(
                    ResManager.loadKDString("缺失参数", "TalentSearchApplicationService_6",
                            "tdc-tdcs-business", new Object[0]));
        }
        OperateOption operateOption = OperateOption.create();
        DynamicObject[] myattentions = this.getAttention(employeeList);
        if (myattentions != null && myattentions.length > 0) {
            OperationServiceHelper.executeOperate("delete", "tdcs_myattention", myattentions,
                    operateOption);
        }
    }

    /**
     * Parses string ids the same way as tableAttentionByEmpIds, then removes the follow records.
     * The search is rerun before the notice so the table already shows the change when the notice
     * appears.
     */
    public void tableCancelAttention(IFormView view, String eventArgs, String eventName) {
        Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
        List<String> employees = (List) eventParam.get("employeeids");
        List<Long> employeeList =
                employees.stream().map(item -> Long.valueOf(item)).collect(Collectors.toList());
        this.cancelAttentionOpera(employeeList);
        this.setSearchFowareData(view, eventName, eventArgs, employeeList);
        view.showSuccessNotification(
                ResManager.loadKDString("已取消关注。", "TalentSearchAttentionCancel",
                        "tdc-tdcs-business", new Object[0]));
    }

    /**
     * Pushes the refreshed page to the client through the data entry property of the
     * tdcstalentsearchresult control. Nothing is sent when eventName is empty.
     */
    private void setTableAttenionFowareData(IFormView view, String eventName,
            List<Long> employeeList, SearchPage<SearchResultVO> page) {
        if (HRStringUtils.isNotEmpty(eventName)) {
            IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
            Map<String, Object> data = new HashMap<>(16);
            data.put("eventKey", eventName);
            data.put("type", "1");
            // The timestamp makes every payload differ from the previous one, even when the page
            // content is identical.
            data.put("random", System.currentTimeMillis());
            List<String> employees =
                    employeeList.stream().map(o1 -> String.valueOf(o1)).collect(Collectors.toList());
            data.put("employeeList", employees);
            data.put("data", page);
            proxy.setEntryProperty("tdcstalentsearchresult", "data", data);
        }
    }

    /**
     * Asks the talp service whether the user may add to the new-entry pool. Any exception,
     * including a null result failing to unbox into the primitive, is logged and yields false.
     */
    public Boolean hasNewEntryPoolPerm() {
        boolean perm = false;
        try {
            perm = (Boolean) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                    "hasNewEntryPoolPerm", new Object[0]);
        } catch (Exception exception) {
            logger.error("invoke hasNewEntryPoolPerm error", exception);
        }
        return perm;
    }

    public BillShowParameter getTalentPoolBillShowParameter() {
        return (BillShowParameter) HRMServiceHelper.invokeBizService("tdc", "talp",
                "ITALPService", "buildEntryExitPoolFsp", new Object[] {"new_entry"});
    }

    /**
     * Only the first employee is used, so an empty list throws IndexOutOfBoundsException. The
     * talent file is resolved against the current org and is 0 when the employee has no file in
     * that org. The id is passed to the pool form under talentfile.
     */
    public void showTalentPoolForm(IFormView view, List<Long> empIds) {
        Long empId = empIds.get(0);
        Long currentOrg = RequestContext.get().getOrgId();
        Long talentFileId =
                new TalentSearchApplicationService().queryTalentFile(currentOrg, empId);
        Map<String, Object> param = new HashMap<>();
        param.put("talentfile", talentFileId);
        BillShowParameter bsp = this.getTalentPoolBillShowParameter();
        bsp.setCustomParams(param);
        view.showForm(bsp);

    }

    /**
     * Same pattern as hasNewEntryPoolPerm: any failure of the remote call or of unboxing is logged
     * and reported as false.
     */
    public Boolean hasNewRecommendPerm() {
        boolean perm = false;
        try {
            perm = (Boolean) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService",
                    "hasNewRecommendPerm", new Object[0]);
        } catch (Exception exception) {
            logger.error("invoke hasNewRecommendPerm error", exception);
        }
        return perm;
    }

    public BillShowParameter getTalentRecommendBillShowParameter(Map<String, Object> param) {
        return (BillShowParameter) HRMServiceHelper.invokeBizService("tdc", "talp",
                "ITALPService", "getTalentRecommendForm", new Object[] {param});
    }

    /**
     * Uses only the first employee, resolves its talent file in the current org (0 when none) and
     * opens the recommendation form that the talp service builds from that parameter.
     */
    public void showTalpTalentrecommend(IFormView view, List<Long> empIds) {
        Long empId = empIds.get(0);
        Long currentOrg = RequestContext.get().getOrgId();
        Long talentFileId =
                new TalentSearchApplicationService().queryTalentFile(currentOrg, empId);
        Map<String, Object> param = new HashMap<>();
        param.put("talentfile", talentFileId);
        BillShowParameter bsp = this.getTalentRecommendBillShowParameter(param);
        view.showForm(bsp);
    }

    /**
     * Queries talent files for the single employee with org argument 0, then accepts the returned
     * file only when its org equals orgId. For example, a file with org 100 and orgId 100 gives
     * that file's id, while the same file with orgId 200 gives 0. Also 0 when no file or entry
     * comes back.
     */
    public Long queryTalentFile(Long orgId, Long empId) {
        Long talentFileId = 0L;
        List<Long> empIds = new ArrayList<>();
        empIds.add(empId);
        Map<Long, Map<String, Long>> talentFileMap = this.talentFileApplicationService
                .queryTalentFileByEmpIds(Long.valueOf(0L), empIds);
        if (talentFileMap != null && !talentFileMap.isEmpty()) {
            Map<String, Long> talentFile = talentFileMap.get(empId);
            if (talentFile != null && !talentFile.isEmpty()) {
                if (orgId.equals(talentFile.get("org"))) {
                    talentFileId = talentFile.get("id");
                }
            }
        }
        return talentFileId;
    }

    /**
     * Two-stage check. First comes the function permission of the current user on tlmg_talentfile
     * for the fixed app and item ids. Only if that passes is the data checked: at least one
     * current-version talent file of the employee must be visible under the same item's data
     * rules. Each stage logs its outcome.
     */
    public Boolean hasOpenTalentFilePerm(Long empId) {
        Boolean permFlag = PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(), "250E313JJAPH", "tlmg_talentfile",
                "47150e89000000ac");
        logger.info("hasOpenTalentFilePerm1 empId={} permFlag={}", empId, permFlag);
        if (permFlag) {
            boolean isSuper =
                    PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
            logger.info("hasOpenTalentFilePerm empId={} isSuper={}", empId, isSuper);
            DynamicObject[] list = this.getTalentFileDynamicArray(empId, isSuper);
            permFlag = list != null && list.length > 0;
            logger.info("hasOpenTalentFilePerm2 empId={} permFlag={}", empId, permFlag);
        }
        return permFlag;
    }

    /**
     * Builds the portrait service parameters: the employee id, the person id taken from person_id
     * of the employee map, and a fixed scene number. The employee map must be non-null and
     * person_id must hold a Long, or the lookup or cast fails.
     */
    public HRMServiceResult getTalentPortraitForm(Long employeeId) {
        Map<String, Object> customParamMap = Maps.newHashMap();
        customParamMap.put("employee", employeeId);
        Map<String, Object> employeeMap = new HrpiService().getEmployee(employeeId);
        Long personId = (Long) employeeMap.get("person_id");
        customParamMap.put("person", personId);
        customParamMap.put(SCENE_NUMBER, "TALA_1010_S");
        logger.info("customParamMap->{}", JSON.toJSONString(customParamMap));
        return (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService",
                "showTalentPortrait", new Object[] {customParamMap});
    }

    /**
     * Queries the current-version talent files of the employee with the fields
     * getTalentFileIdByEmployeeId needs to choose among several. Super users see every file.
     */
    public DynamicObject[] getTalentFileDynamicArray(Long empId, boolean isSuper) {

        QFilter qFilter = new QFilter("employee", "=", empId);
        // Non-super users get the data rule for tlmg_talentfile. Unless they hold the permission
        // on all orgs, they also get an org-in filter limited to the orgs where they hold it.
        if (!isSuper) {
            QFilter qFilterPerm = PermissionApplicationService.getDataRule("tlmg",
                    "tlmg_talentfile", "47150e89000000ac");
            qFilter.and(qFilterPerm);
            HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
                    RequestContext.get().getCurrUserId(), "34", "250E313JJAPH", "tlmg_talentfile",
                    "47150e89000000ac");
            logger.info("getTalentFileDynamicArray hasAllOrgPerm={}",
                    hasPermOrgResult.hasAllOrgPerm());
            if (!hasPermOrgResult.hasAllOrgPerm()) {
                List<Long> permOrgIds = hasPermOrgResult.getHasPermOrgs();
                qFilter.and(new QFilter("org", "in", permOrgIds));
            }
        }
        QFilter isCurrentVersionStatus = new QFilter("iscurrentversion", "=", "1");
        QFilter[] qFilters = {qFilter, isCurrentVersionStatus};

        return this.talentFileApplicationService.query("id,employee,isprimary,datastatus,bsled",
                qFilters);
    }

    /**
     * Picks a single talent file id. A lone visible file wins outright. Among several, the order
     * is: a primary file with datastatus 1, then any file with datastatus 1, then among the rest
     * the one with the latest bsled. Returns 0 when nothing is visible.
     */
    public Long getTalentFileIdByEmployeeId(Long employeeId) {
        Long talentFileId = 0L;
        boolean isSuper = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
        logger.info("getTalentFileIdByEmployeeId isSuper={}", isSuper);
        DynamicObject[] dynamicObjects = getTalentFileDynamicArray(employeeId, isSuper);
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            if (dynamicObjects.length == 1) {
                talentFileId = dynamicObjects[0].getLong("id");
            } else {
                // 存在有一个dynamicObjects主t为true，一个为false且状态为有效的情况
                Long primaryAndEffectId = 0L;
                Long effectId = 0L;
                Long invalidId = 0L;
                Date bsledDate = null;
                // Within each status category the last matching record in iteration order is kept.
                // For example, files A (primary, status 1), B (status 1) and C (status 0) give A;
                // without A they give B; C alone gives C.
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Boolean isprimary = dynamicObject.getBoolean("isprimary");
                    String datastatus = dynamicObject.getString("datastatus");
                    if ("1".equals(datastatus)) {
                        if (Boolean.TRUE.equals(isprimary)) {
                            primaryAndEffectId = dynamicObject.getLong("id");
                        } else {
                            effectId = dynamicObject.getLong("id");
                        }
                    } else {
                        // While no bsled date is held, each non-active record becomes the
                        // candidate. After that, only a strictly later non-null bsled replaces it,
                        // so on equal dates the first record stays.
                        if (bsledDate == null) {
                            bsledDate = dynamicObject.getDate("bsled");
                            invalidId = dynamicObject.getLong("id");
                        } else {
                            if (dynamicObject.getDate("bsled") != null
                                    && bsledDate.before(dynamicObject.getDate("bsled"))) {
                                bsledDate = dynamicObject.getDate("bsled");
                                invalidId = dynamicObject.getLong("id");
                            }
                        }
                    }
                }
                // The 0 checks rely on ids being non-zero. An active record whose id is 0 would be
                // indistinguishable from no match and fall through to the next category.
                talentFileId = primaryAndEffectId != 0L ? primaryAndEffectId
                        : (effectId != 0L ? effectId : invalidId);
            }
        }
        return talentFileId;
    }

    /**
     * Builds the init payload for the client. On a non-200 code it returns only error message,
     * code, eventKey and random, without calling any permission service or config getter.
     * Otherwise it adds the scene VO, pool and recommendation permissions, the highlight tags, the
     * feature switches and the expand-filter flag.
     */
    public Map<String, Object> querySearchScene(IPageCache pageCache,
            HrApiResponse<SearchSceneBo> response) {
        Map<String, Object> data = new HashMap<>();
        data.put("errorMessage", response.getErrorMessage());
        data.put("code", response.getCode());
        data.put("eventKey", "init");
        data.put("random", System.currentTimeMillis());
        if (!response.getCode().equals("200")) {
            return data;
        }
        data.put("data", this.setResultData(response.getData()));

        data.put("hasNewEntryPoolPerm", this.hasNewEntryPoolPerm());
        data.put("hasNewRecommendPerm", this.hasNewRecommendPerm());

        // These tags match the ones handed to the search service in searchAllPage and
        // searchMyAttentionPage, so the client can recognise highlighted fragments in the returned
        // values.
        data.put("leftLabel", "<span class='highLight' style='color: red'>");
        data.put("rightLabel", "</span>");
        data.put("hasTalentpool", this.commCfgParamService.hasTalentpool());
        data.put("hasTalentrecommend", this.commCfgParamService.hasTalentrecommend());
        data.put("hasAttention", this.commCfgParamService.hasAttention());
        // Consumes the expand-filter code from the page cache, so a second init returns false
        // until setPageCacheExpandFilter stores a code again.
        data.put("isExpandFilter", this.getPageCacheExpandFilter(pageCache));
        return data;
    }

    /**
     * Home page payload. Unlike querySearchScene, a non-200 response yields an empty map, with no
     * code or message for the client.
     */
    public Map<String, Object> querySearchSceneHome(HrApiResponse<SearchSceneBo> response,
            String eventKey) {
        Map<String, Object> data = new HashMap<>();

        if (response.getCode().equals("200")) {
            data.put("data", this.setResultData(response.getData()));
            data.put("hasAttention", this.commCfgParamService.hasAttention());
            data.put("homeType", this.commCfgParamService.hasHome());
            data.put("errorMessage", response.getErrorMessage());
            data.put("code", response.getCode());
            data.put("eventKey", eventKey);
            data.put("random", System.currentTimeMillis());
        }
        return data;
    }


    /**
     * Converts the scene BO into the client VO. Scene id and search object id must be non-null,
     * and so must the default category and key logic, because their string or enum values are
     * taken unchecked.
     */
    private SearchSceneVo setResultData(SearchSceneBo searchSceneBo) {
        SearchSceneVo searchSceneVo = new SearchSceneVo();
        searchSceneVo.setDisplayname(searchSceneBo.getSceneName());
        searchSceneVo.setSceneId(searchSceneBo.getSceneId().toString());
        searchSceneVo.setSceneName(searchSceneBo.getSceneName());
        searchSceneVo.setSearchObjId(searchSceneBo.getSearchObjId().toString());
        searchSceneVo.setSearchFieldList(searchSceneBo.getSearchFieldList());
        searchSceneVo.setDefSearchPrompt(searchSceneBo.getDefSearchPrompt());
        searchSceneVo.setSceneVersion(String.valueOf(searchSceneBo.getSceneVersion()));

        SearchCategoryEnum defCategory = searchSceneBo.getDefCategory();
        searchSceneVo.setDefCategory(defCategory.getValue());

        SearchKeyLogicEnum defSearchKeyLogic = searchSceneBo.getDefSearchKeyLogic();
        searchSceneVo.setDefSearchKeyLogic(defSearchKeyLogic.getValue());

        // Must run before categoryFilterConditionList, which reads the flat condition list this
        // fills and then clears it.
        this.setFilterList(searchSceneBo, searchSceneVo);

        this.categoryFilterConditionList(searchSceneBo, searchSceneVo);

        this.setRangeList(searchSceneBo, searchSceneVo);

        // Quick-search texts come only from an extension plugin. They stay null when no extension
        // supplies any.
        List quickSearchTextList = this.getQuickSearchTextList(searchSceneBo.getSceneId());
        searchSceneVo.setQuickSearchTextList(quickSearchTextList);

        return searchSceneVo;
    }

    /**
     * Prepends a synthetic full-text range with primary key 1, then copies each configured range
     * with its fields, turning enums into values and keys into strings. For example, two
     * configured ranges produce three entries, the full-text one first. The BO's range list must
     * be non-null.
     */
    private void setRangeList(SearchSceneBo searchSceneBo, SearchSceneVo searchSceneVo) {
        List<SearchRangeBo> searchRangeList = searchSceneBo.getSearchRangeList();
        ArrayList<SearchRangeVo> searchRangeVos = Lists.newArrayListWithCapacity(16);
        SearchRangeVo searchRangeVoOne = new SearchRangeVo();
        searchRangeVoOne
                .setDisplayName(ResManager.loadKDString("全文检索", "TalentSearchApplicationService_5",
                        "tdc-tdcs-business", new Object[0]));
        searchRangeVoOne.setPrimaryKey("1");
        searchRangeVos.add(searchRangeVoOne);

        for (SearchRangeBo searchRangeBo : searchRangeList) {

            SearchRangeVo searchRangeVo = new SearchRangeVo();
            searchRangeVo.setDisplayName(searchRangeBo.getDisplayName());
            searchRangeVo.setSearchTargetType(searchRangeBo.getSearchTargetType().getValue());
            searchRangeVo.setPrimaryKey(searchRangeBo.getPrimaryKey().toString());
            searchRangeVo.setDefSearchPrompt(searchRangeBo.getDefSearchPrompt());
            List<SearchRangeFiledVo> searchRangeFieldList =
                    new ArrayList<>(searchRangeBo.getSearchRangFieldList().size());
            for (SearchRangFieldBo bo : searchRangeBo.getSearchRangFieldList()) {
                SearchRangeFiledVo vo = new SearchRangeFiledVo();
                vo.setRangeNumber(bo.getRangeNumber());
                vo.setSearchMode(bo.getSearchMode().getValue());
                searchRangeFieldList.add(vo);
            }
            searchRangeVo.setSearchRangFieldList(searchRangeFieldList);
            searchRangeVos.add(searchRangeVo);
        }
        searchSceneVo.setSearchRange(searchRangeVos);
    }

    /**
     * Builds one FilterConditionVo per scene filter together with its option list. Every option
     * list starts with the no-limit entry whose id is 0. The group id and field id copied here
     * later drive grouping in categoryFilterConditionList.
     */
    private void setFilterList(SearchSceneBo searchSceneBo, SearchSceneVo searchSceneVo) {
        ArrayList<FilterConditionVo> filterConditions = Lists.newArrayListWithCapacity(16);
        List<SearchFilterBo> searchFilterList = searchSceneBo.getSearchFilterList();
        for (SearchFilterBo searchFilterBo : searchFilterList) {
            FilterConditionVo filterConditionVo = new FilterConditionVo();
            List<SearchCustomFilterBo> searchCustomFilterList =
                    searchFilterBo.getSearchCustomFilterList();
            filterConditionVo.setDisplayName(searchFilterBo.getDisplayName());
            filterConditionVo.setFiledType(searchFilterBo.getFilterFieldType().getValue());
            filterConditionVo.setNumber(searchFilterBo.getFieldAlias());
            filterConditionVo.setRealEntityNumber(searchFilterBo.getRealEntityNumber());
            filterConditionVo.setCommonFilter(searchFilterBo.isCommonFilter());

            filterConditionVo.setGroupId(this.getGroupId(searchFilterBo));
            filterConditionVo.setFiledId(this.getFiledId(searchFilterBo));
            ArrayList<FilterOptionVo> filterOptionVos = Lists.newArrayListWithCapacity(16);
            FilterOptionVo filterOptionVoNoLimit = new FilterOptionVo();
            filterOptionVoNoLimit.setId("0");
            filterOptionVoNoLimit
                    .setFilterName(ResManager.loadKDString("不限", "TalentSearchApplicationService_0",
                            "tdc-tdcs-business", new Object[0]));
            filterOptionVos.add(filterOptionVoNoLimit);
            String fieldType = filterConditionVo.getFiledType();
            Map<Object, Object> partFilterValMap = searchFilterBo.getPartFilterValMap();
            // Without custom filters, number, datetime and money fields get only the
            // custom-interval option with id -1. Other types list the non-null entries of
            // partFilterValMap, keyed by their string form, in the map's iteration order.
            if (CollectionUtils.isEmpty(searchCustomFilterList)) {
                if (fieldType.equals(FilterFieldTypeEnum.NUMBER.getValue())
                        || fieldType.equals(FilterFieldTypeEnum.DATETIME.getValue())
                        || fieldType.equals(FilterFieldTypeEnum.MONEY.getValue())) {
                    this.setCustomInterval(filterOptionVos);
                } else if (!kd.bos.orm.util.CollectionUtils.isEmpty(partFilterValMap)) {
                    partFilterValMap.forEach((key, value) -> {
                        if (Objects.nonNull(value)) {
                            FilterOptionVo filterOptionVo = new FilterOptionVo();
                            filterOptionVo.setId(key.toString());
                            filterOptionVo.setFilterName(value.toString());
                            filterOptionVos.add(filterOptionVo);
                        }
                    });
                }
            } else {
                for (SearchCustomFilterBo searchCustomFilterBo : searchCustomFilterList) {
                    FilterOptionVo filterOptionVo = new FilterOptionVo();
                    filterOptionVo.setId(searchCustomFilterBo.getKey());
                    filterOptionVo.setFilterName(searchCustomFilterBo.getName());
                    filterOptionVo.setFilterRule(searchCustomFilterBo.getFilterRule());
                    filterOptionVos.add(filterOptionVo);
                }
                // 前端会根据customFilter来判断是否展示自定义
                filterConditionVo.setCustomFilter(true);
                if (fieldType.equals(FilterFieldTypeEnum.NUMBER.getValue())
                        || fieldType.equals(FilterFieldTypeEnum.DATETIME.getValue())
                        || fieldType.equals(FilterFieldTypeEnum.MONEY.getValue())) {
                    this.setCustomInterval(filterOptionVos);
                }
            }
            filterConditionVo.setFilterOption(filterOptionVos);
            filterConditions.add(filterConditionVo);
        }
        searchSceneVo.setFilterCondition(filterConditions);
        // String-typed conditions are then cut back to the no-limit option alone, whatever options
        // were listed above.
        this.trimFilterOptionByFiledTypeString(searchSceneVo);
    }

    /**
     * Appends the option with id -1 and the localized custom label after the options already
     * present. For numeric types with custom filters, this puts it after them.
     */
    private void setCustomInterval(ArrayList<FilterOptionVo> filterOptionVos) {
        FilterOptionVo customOptionVo = new FilterOptionVo();
        customOptionVo.setId("-1");
        customOptionVo.setFilterName(ResManager.loadKDString("自定义",
                "TalentSearchApplicationService_1", "tdc-tdcs-business", new Object[0]));
        filterOptionVos.add(customOptionVo);
    }

    /**
     * Leaves every string-typed condition with only its first option, which setFilterList always
     * makes the no-limit entry. Other types and conditions without options are untouched.
     */
    private void trimFilterOptionByFiledTypeString(SearchSceneVo searchSceneVo) {
        if (searchSceneVo == null || searchSceneVo.getFilterCondition() == null) {
            return;
        }
        for (FilterConditionVo filterConditionVo : searchSceneVo.getFilterCondition()) {
            if (filterConditionVo.getFilterOption() != null) {
                String filedType = filterConditionVo.getFiledType();
                if (FilterFieldTypeEnum.STRING.getValue().equals(filedType)) {
                    // The increment in the body and the decrement in the update cancel out, so
                    // index 1 is removed until the size drops to 1. For example, options [0, a, b]
                    // lose a, then b, ending as [0].
                    for (int i = 1; i < filterConditionVo.getFilterOption().size(); i--) {
                        filterConditionVo.getFilterOption().remove(i);
                        i++;
                    }
                }
            }
        }
    }

    public HrApiResponse<QFilter> getPermQFilters(Long sceneId, String fieldAlias,
            String searchEntityNumber, String appNumber) {
        return SearchSceneService.getPermQFilters(sceneId, fieldAlias, searchEntityNumber,
                appNumber);
    }

    /**
     * Fills searchResultVO only when the response has data with a non-zero hit count. Otherwise
     * the VO is returned untouched, which matters because both search tasks share it and only one
     * should populate it.
     */
    public SearchResultVO setPageData(SearchResultVO searchResultVO,
            HrApiResponse<SmartSearchResp> response, SearchSceneVo searchSceneVo, Map eventParam) {
        SmartSearchResp searchData = response.getData();
        if (!Objects.isNull(searchData) && searchData.getTotalHits() != 0L) {
            setTableHead(searchResultVO, searchSceneVo);
            handleResponse(searchResultVO, searchData, searchSceneVo, eventParam);
            return searchResultVO;
        }
        return searchResultVO;
    }

    /**
     * Builds the table head from scene fields that are displayable and not label fields, in scene
     * order. Aliases listed in the hyperlink config are marked as hyperlinks. Aliases known to
     * TableSizeEnum become locked columns with that enum's width.
     */
    private void setTableHead(SearchResultVO searchResultVO, SearchSceneVo searchSceneVo) {
        ArrayList<SearchResultTableHead> tableHeadList = Lists.newArrayListWithCapacity(10);
        List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();
        for (SearchFieldBo searchFieldBo : searchFieldBoList) {
            if (!searchFieldBo.isLabelField() && searchFieldBo.isDisplayView()) {
                SearchResultTableHead searchResultTableHead = new SearchResultTableHead();
                searchResultTableHead.setCode(searchFieldBo.getFieldAlias());
                searchResultTableHead.setName(searchFieldBo.getDisplayName());
                List<String> hyperlinkParam =
                        this.commCfgParamService.getHyperlinkPropertiesConfigParam();
                if (CollectionUtils.isNotEmpty(hyperlinkParam)
                        && hyperlinkParam.contains(searchFieldBo.getFieldAlias())) {
                    searchResultTableHead.setHyperlink(true);
                }
                if (TableSizeEnum.getEnumByCode(searchFieldBo.getFieldAlias()) != null) {
                    searchResultTableHead.setLock(true);
                    searchResultTableHead
                            .setWidth(TableSizeEnum.getEnumByCode(searchFieldBo.getFieldAlias())
                                    .getSize());
                    tableHeadList.add(searchResultTableHead);
                    // Label and search columns are inserted right after the person number column,
                    // so their position follows wherever that field sits in scene order.
                    this.setLockLabelAndSearch(searchFieldBo.getFieldAlias(), tableHeadList);
                } else {
                    tableHeadList.add(searchResultTableHead);
                }
            }
        }
        searchResultVO.setTableHead(tableHeadList);
    }

    /**
     * Only the person number alias triggers the insertion of the label column and then the search
     * column. Other locked columns add nothing.
     */
    private void setLockLabelAndSearch(String fieldAlias,
            ArrayList<SearchResultTableHead> tableHeadList) {
        if (fieldAlias.equals(TableSizeEnum.PERSON_NUMBER.getNumber())) {
            SearchResultTableHead labelHead = new SearchResultTableHead();
            labelHead.setCode(LABEL);
            labelHead.setName(ResManager.loadKDString("标签", "TalentSearchApplicationService_2",
                    "tdc-tdcs-business", new Object[0]));
            tableHeadList.add(labelHead);
            SearchResultTableHead searchHead = new SearchResultTableHead();
            searchHead.setCode("search");
            searchHead
                    .setName(ResManager.loadKDString("搜索匹配", "TalentSearchApplicationService_3",
                            "tdc-tdcs-business", new Object[0]));
            tableHeadList.add(searchHead);
        }
    }

    /**
     * Turns each hit into an ordered map. Each map holds the main row values, a highlight summary
     * under search, nested entity values, a field map clone, extension edits, and nulls for head
     * columns without values. Once all rows exist, keys are ordered by head, follow flags are set,
     * and two views are derived: flattened table rows and cards with detail entries. Nothing is
     * set when the hit list is empty.
     */
    private void handleResponse(SearchResultVO searchResultVO, SmartSearchResp searchData,
            SearchSceneVo searchSceneVo, Map eventParam) {
        if (CollectionUtils.isNotEmpty(searchData.getRowDataList())) {
            Boolean isAll = (Boolean) eventParam.get("isAll");
            List<Map<String, Object>> resultFieldList = Lists.newArrayListWithCapacity(10);
            List<SmartSearchRowData> sourceList = searchData.getRowDataList();
            logger.info("Search handleResponse one-{}", JSON.toJSONString(sourceList.get(0)));
            List<SearchResultTableHead> tableHeadList = searchResultVO.getTableHead();
            List<String> heads = tableHeadList.stream().map(SearchResultTableHead::getCode)
                    .collect(Collectors.toList());
            List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();

            // Label fields of the search object are fetched once per response. They stay null when
            // the scene VO has no search object id, and setHighLightDataSplit then skips its
            // label-field check.
            HrApiResponse<List<SearchFieldBo>> labelFields = null;
            String searchObjId = searchSceneVo.getSearchObjId();
            if (HRStringUtils.isNotEmpty(searchObjId)) {
                labelFields = SearchSceneService.queryAllLabelFields(Long.parseLong(searchObjId));
            }
            // Keyed by field alias in scene order. When aliases repeat, the first field is kept.
            Map<String, SearchFieldBo> searchFieldMap = searchFieldBoList.stream()
                    .collect(Collectors.toMap(SearchFieldBo::getFieldAlias, dy -> dy, (a, b) -> a,
                            LinkedHashMap::new));
            for (SmartSearchRowData smartSearchRowData : sourceList) {
                Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
                Map<String, SmartSearchData> rowData = smartSearchRowData.getRowData();
                this.setValueList(resultFieldMap, rowData);

                Map<String, Object> highLightData = smartSearchRowData.getHighLightData();
                this.setHighLightDataSplit(highLightData, searchFieldMap, resultFieldMap,
                        labelFields);

                Map<String, List<SmartSearchRowData>> nestEntityData =
                        smartSearchRowData.getNestEntityData();
                this.setChildValue(resultFieldMap, nestEntityData);

                // Each row stores its own clone of the field map. rowRender then lets extensions
                // edit the row before alignValueMap adds missing head keys with null values.
                resultFieldMap.put("searchFieldMap", HRObjectUtils.clone(searchFieldMap));
                this.rowRender(smartSearchRowData, resultFieldMap);
                this.alignValueMap(heads, resultFieldMap);
                resultFieldList.add(resultFieldMap);
            }
            // Ordering runs after every row is complete, so keys added by extensions or by
            // alignment are positioned as well.
            resultFieldList.forEach(o1 -> this.setListOrder(heads, o1));
            this.setIsAtentionByData(isAll, resultFieldList);

            List<Map<String, Object>> valueList = getValueList(resultFieldList);
            List<Map<String, Object>> cardList =
                    getCardListByValueList(heads, resultFieldList, searchFieldMap);
            searchResultVO.setValueList(valueList);
            searchResultVO.setCardList(cardList);

            searchResultVO.setSearchLineSeq(this.commCfgParamService.getSearchLineSeq());
            searchResultVO.setShowSearchLine(this.commCfgParamService.showSearchLine());
        }
    }

    /**
     * Merges nested entity rows into the flat row. Talent file rows are first narrowed by
     * getTalentFileSearchRowData. Position-org rows count only when both isprimary and
     * businessstatus are present, and are then filtered by setEmpposorgrelData. Job rows count
     * only with businessstatus 1, and every other entity is merged as is. Repeated string fields
     * from several nested rows end up joined by setValueList.
     */
    private void setChildValue(Map<String, Object> resultFieldMap,
            Map<String, List<SmartSearchRowData>> nestEntityData) {
        for (Map.Entry<String, List<SmartSearchRowData>> entry : nestEntityData.entrySet()) {
            List<SmartSearchRowData> value = entry.getValue();
            String key = entry.getKey();
            value = this.getTalentFileSearchRowData(value, key);
            for (SmartSearchRowData rowDataItem : value) {
                Map<String, SmartSearchData> rowData = rowDataItem.getRowData();
                if (key.equals("hrpi_empposorgrel")) {
                    if (rowData.containsKey("isprimary")
                            && rowData.containsKey("businessstatus")) {
                        this.setEmpposorgrelData(resultFieldMap, rowData);
                    }
                } else if (key.equals("hrpi_empjobrel")) {
                    if (rowData.containsKey("businessstatus")) {
                        String businessStatus = rowData.get("businessstatus").getDbStoreValue();
                        if (HRStringUtils.isNotEmpty(businessStatus)
                                && businessStatus.equals("1")) {
                            this.setValueList(resultFieldMap, rowData);
                        }
                    }
                } else {
                    this.setValueList(resultFieldMap, rowData);
                }
            }
        }
    }

    /**
     * Hands the raw hit and its built map to the ITalentSearchExtendService extension after the
     * default build. The extension edits resultFieldMap in place, and a null extension is skipped.
     */
    public void rowRender(SmartSearchRowData smartSearchRowData,
            Map<String, Object> resultFieldMap) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null) {
                plugin.rowRender(smartSearchRowData, resultFieldMap);
            }
            return null;
        });
    }

    private void packSearchResult(SearchResultVO page) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(extendService -> {
            return null;
        });
    }

    /**
     * A primary record with businessstatus 1 is merged. A primary record in any other status is
     * merged only when islatestrecord is true, and that value must then be a non-null Boolean.
     * Non-primary records are ignored entirely.
     */
    private void setEmpposorgrelData(Map<String, Object> resultFieldMap,
            Map<String, SmartSearchData> rowData) {
        String isPrimary = rowData.get("isprimary").getDbStoreValue();
        String businessStatus = rowData.get("businessstatus").getDbStoreValue();
        if (HRStringUtils.isNotEmpty(isPrimary) && isPrimary.equals("1")) {
            if (HRStringUtils.isNotEmpty(businessStatus) && businessStatus.equals("1")) {
                this.setValueList(resultFieldMap, rowData);
            } else if ((Boolean) rowData.get("islatestrecord").getValue()) {
                this.setValueList(resultFieldMap, rowData);
            }
        }
    }

    /**
     * Makes every head column exist as a key, with null for absent values, so every row carries
     * the same column set before ordering.
     */
    private void alignValueMap(List<String> heads, Map<String, Object> resultFieldMap) {
        heads.forEach(key -> {
            if (!resultFieldMap.containsKey(key)) {
                resultFieldMap.put(key, null);
            }
        });
    }

    /**
     * Applies only to tlmg_talentfile. If any row has datastatus 1, all such rows are kept.
     * Otherwise only the row with the latest brled is kept, or the last row when none has brled.
     * Every row must carry a datastatus entry, because it is read without a presence check. Other
     * keys return the list unchanged.
     */
    private List<SmartSearchRowData> getTalentFileSearchRowData(List<SmartSearchRowData> value,
            String key) {
        if (key.equals("tlmg_talentfile")) {
            boolean hasActiveFile = value.stream()
                    .filter(o -> HRStringUtils
                            .isNotEmpty((o.getRowData().get("datastatus")).getDbStoreValue()))
                    .anyMatch(o -> (o.getRowData().get("datastatus")).getDbStoreValue()
                            .equals("1"));
            if (!hasActiveFile) {
                // 如果人才档案没有处于生效状态的，则取离职结束时间最晚的那个人才档案展示信息。
                Optional<SmartSearchRowData> latestBrledRow =
                        value.stream()
                                .filter(row -> row.getRowData().containsKey("brled")
                                        && row.getRowData().get("brled").getValue() != null)
                                .max(Comparator.comparing(row -> KDDateUtils
                                        .parseDate((row.getRowData().get("brled")).getValue()
                                                .toString())));
                if (latestBrledRow.isPresent()) {
                    value = Collections.singletonList(latestBrledRow.get());
                } else {
                    value = Collections.singletonList(value.get(value.size() - 1));
                }
            } else {
                value = value.stream()
                        .filter(o -> HRStringUtils
                                .isNotEmpty((o.getRowData().get("datastatus")).getDbStoreValue())
                                && (o.getRowData().get("datastatus")).getDbStoreValue()
                                        .equals("1"))
                        .collect(Collectors.toList());
            }
        }
        return value;
    }

    /**
     * With isAll, the current user's follow records are queried for every row's boid, and each row
     * is marked 1 when followed and 2 otherwise. A row whose boid is not an Integer or Long maps
     * to 0. Without isAll the rows come from the followed-employees search, so all are marked 1
     * without a query. Every row must have a boid entry.
     */
    private void setIsAtentionByData(Boolean isAll, List<Map<String, Object>> resultFieldList) {
        if (isAll) {
            List<Long> empIds = resultFieldList.stream()
                    .map(o -> this.setBoid(((SmartSearchData) o.get("boid")).getValue()))
                    .collect(Collectors.toList());
            DynamicObject[] attentions = this.getAttention(empIds);
            List<Long> selectEmpIds = Arrays.stream(attentions).map(o -> o.getLong("employeeid.id"))
                    .collect(Collectors.toList());
            resultFieldList.forEach(map -> {
                Long empId = this.setBoid(((SmartSearchData) map.get("boid")).getValue());
                if (CollectionUtils.isEmpty(selectEmpIds)) {
                    map.put("isAttention", "2");
                } else {
                    map.put("isAttention", selectEmpIds.contains(empId) ? "1" : "2");
                }

            });
        } else {
            resultFieldList.forEach(map -> map.put("isAttention", "1"));
        }
    }

    /**
     * Normalises the id to Long. Integer and Long pass through, and anything else, including null,
     * gives 0. For example, Integer 42 gives 42L, while the String 42 gives 0L.
     */
    private Long setBoid(Object val) {
        if (val instanceof Integer) {
            return Long.valueOf(((Integer) val).longValue());
        } else if (val instanceof Long) {
            return (Long) val;
        } else {
            return 0L;
        }
    }

    /**
     * Builds the search column value: at most one combined label entry first, then one name-value
     * entry per matched base field, in set order. Keys not found in the field map are dropped. For
     * example, label hits a and b plus a hit x on a field named Name give the label heading joined
     * with a、b, followed by Name-x.
     */
    private void setHighLightDataSplit(Map<String, Object> highLightData,
            Map<String, SearchFieldBo> searchFieldMap, Map<String, Object> resultFieldMap,
            HrApiResponse<List<SearchFieldBo>> listHrApiResponse) {
        Set<String> labelSet = new HashSet<>(16);
        Set<String> baseSet = new HashSet<>(16);
        logger.info("setHighLightDataSplit###highLightData:{}", highLightData);
        for (Map.Entry<String, Object> entry : highLightData.entrySet()) {
            String key = entry.getKey();
            // Keys that match a label field of the search object are rendered as base entries
            // under that field's display name, and the scene-field lookup below is skipped for
            // them.
            if (!Objects.isNull(listHrApiResponse)) {
                List<SearchFieldBo> labelData = listHrApiResponse.getData();
                SearchFieldBo searchFieldBo = labelData.stream()
                        .filter(item -> item.getFieldAlias().equals(key)).findAny().orElse(null);
                if (!Objects.isNull(searchFieldBo)) {
                    String displayName = searchFieldBo.getDisplayName();
                    this.setBaseHighLight(baseSet, entry, displayName);
                    continue;
                }
            }
            if (key.equals("all_label_val_txt")) {
                this.setLabelHighLight(labelSet, entry);
            } else {
                SearchFieldBo field = searchFieldMap.get(key);
                if (Objects.isNull(field)) {
                    continue;
                }
                String name = field.getDisplayName();
                if (field.isLabelField()) {
                    this.setLabelHighLight(labelSet, entry);
                } else {
                    this.setBaseHighLight(baseSet, entry, name);
                }
            }
        }
        List<String> highList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(labelSet)) {
            String highLabelName = ResManager.loadKDString("人才标签",
                    "TalentSearchApplicationService_4", "tdc-tdcs-business", new Object[0]);
            List<String> newList = new ArrayList(labelSet);
            String editHigh =
                    newList.size() == 1 ? newList.get(0) : String.join("、", newList);
            highList.add(highLabelName + "-" + editHigh);
        }
        highList.addAll(baseSet);
        resultFieldMap.put("search", highList);
    }

    /**
     * Adds a string value, or every string of a list value, to the label set. Values of other
     * types are ignored.
     */
    private void setLabelHighLight(Set<String> labelSet, Map.Entry<String, Object> entry) {
        if (entry.getValue() instanceof String) {
            labelSet.add((String) entry.getValue());
        } else if (entry.getValue() instanceof List) {
            List<String> list = (List) entry.getValue();
            labelSet.addAll(list);
        }
    }

    /**
     * Formats a string as name-value, or a list as name followed by its distinct values joined
     * with 、. For example, Skill with [java, java, sql] gives Skill-java、sql, with values in hash
     * order. Values of other types add nothing.
     */
    private void setBaseHighLight(Set<String> baseSet, Map.Entry<String, Object> entry,
            String name) {
        if (entry.getValue() instanceof String) {
            baseSet.add(name + "-" + entry.getValue());
        } else if (entry.getValue() instanceof List) {
            List<String> list = (List) entry.getValue();
            Set<String> set = new HashSet<>(list);
            List<String> newList = new ArrayList(set);
            String editHigh =
                    newList.size() == 1 ? newList.get(0) : String.join("、", newList);
            baseSet.add(name + "-" + editHigh);
        }
    }

    /**
     * Reorders the map's keys in place. Keys found in heads come first, in head order, and the
     * remaining keys follow in their previous order because the list sort is stable. The rebuilt
     * order holds only because the rows are LinkedHashMaps. For example, heads [a, b] and keys [x,
     * b, a] become [a, b, x].
     */
    private void setListOrder(List<String> heads, Map<String, Object> allData) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(allData.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                int io1 = heads.indexOf(o1.getKey());
                int io2 = heads.indexOf(o2.getKey());
                // When both keys are in heads, the difference of their positions decides. When
                // exactly one is missing, io2 - io1 pushes the missing key after the present one.
                // Two missing keys compare equal.
                return (io1 != -1 && io2 != -1) ? (io1 - io2) : (io2 - io1);
            }
        });

        // Clearing and reinserting is what applies the sorted order, since the map is reordered in
        // place rather than replaced.
        allData.clear();

        for (Map.Entry<String, Object> entry : list) {
            allData.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Builds card rows. When neither per-field icons nor a default icon is configured, every entry
     * is copied raw, searchFieldMap included. Otherwise fields in SPECIFIC_FIELD_LIST stay raw,
     * and fields unknown to the scene or listed in NOT_ICON_FIELD_LIST become top-level strings.
     * All remaining scene fields become detailList entries carrying code, value, display name and
     * icon.
     */
    private List<Map<String, Object>> getCardListByValueList(List<String> heads,
            List<Map<String, Object>> resultFieldList, Map<String, SearchFieldBo> searchFieldMap) {
        List<Map<String, Object>> valueList = new ArrayList<>(resultFieldList.size());
        Map<String, String> iconMap = this.commCfgParamService.getCardPropsConfigParam();
        String cardFieldDefaultIcon = this.commCfgParamService.getCardFieldDefaultIcon();
        for (Map<String, Object> map : resultFieldList) {
            Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            List<Map<String, Object>> detailList = Lists.newArrayListWithExpectedSize(16);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                // searchFieldMap is dropped only on the icon path; when no icons are configured it
                // reaches the card rows unchanged.
                if (TalentSearchConstants.SPECIFIC_FIELD_LIST.contains(key)
                        || (kd.bos.orm.util.CollectionUtils.isEmpty(iconMap)
                                && HRStringUtils.isEmpty(cardFieldDefaultIcon))) {
                    resultFieldMap.put(key, entry.getValue());
                } else {
                    if ("searchFieldMap".equals(key)) {
                        continue;
                    }
                    SearchFieldBo field = searchFieldMap.get(key);

                    String val = this.setValueObject(key, entry.getValue());
                    // Only detail entries replace an empty value with -; top-level strings keep
                    // null or empty exactly as setValueObject produced them.
                    String value = HRStringUtils.isEmpty(val) ? "-" : val;
                    if (Objects.isNull(field)
                            || TalentSearchConstants.NOT_ICON_FIELD_LIST.contains(key)) {
                        resultFieldMap.put(key, val);
                    } else {
                        // QUERY_LIST fields are always requested from the search service, but they
                        // appear as card details only when they are also table columns.
                        if (TalentSearchConstants.QUERY_LIST.contains(key)) {
                            if (!heads.contains(key)) {
                                continue;
                            }
                        }
                        Map<String, Object> detailMap = Maps.newLinkedHashMapWithExpectedSize(16);
                        detailMap.put("code", key);
                        detailMap.put("val", value);
                        detailMap.put("desc", field.getDisplayName());
                        // A per-field icon wins; otherwise the default icon is used, which may
                        // itself be empty.
                        detailMap.put("icon", iconMap == null ? cardFieldDefaultIcon : iconMap.getOrDefault(key, cardFieldDefaultIcon));
                        detailList.add(detailMap);
                    }
                }
            }
            resultFieldMap.put("detailList", detailList);
            valueList.add(resultFieldMap);
        }
        return valueList;
    }

    /**
     * Builds the table rows. search, isAttention, label and customline keep their structured
     * values, searchFieldMap is dropped, and every other value is flattened to a string by
     * setValueObject. The head order set by setListOrder carries over because the copies are
     * LinkedHashMaps too.
     */
    private List<Map<String, Object>> getValueList(List<Map<String, Object>> resultFieldList) {
        List<Map<String, Object>> valueList = new ArrayList<>(resultFieldList.size());
        for (Map<String, Object> map : resultFieldList) {
            Map<String, Object> resultFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                if (key.equals("search") || key.equals("isAttention") || key.equals(LABEL)
                        || key.equals("customline")) {
                    resultFieldMap.put(key, entry.getValue());
                } else {
                    if ("searchFieldMap".equals(key)) {
                        continue;
                    }
                    resultFieldMap.put(key, this.setValueObject(key, entry.getValue()));
                }
            }
            valueList.add(resultFieldMap);
        }
        return valueList;
    }

    /**
     * Flattens a cell value. Null stays null. A SmartSearchData serialises its inner value to JSON
     * with all double quotes stripped, so a string abc stays abc and a list of a and b becomes
     * [a,b]. Lists under MORE_LIST keys become their distinct values joined with 、. Any other
     * value becomes quote-free JSON.
     */
    private String setValueObject(String key, Object value) {
        if (Objects.isNull(value)) {
            return null;
        } else if (value instanceof SmartSearchData) {
            SmartSearchData o = (SmartSearchData) value;
            return SerializationUtils.toJsonString(o.getValue()).replaceAll("\"", "");
        } else if (value instanceof List && TalentSearchConstants.MORE_LIST.contains(key)) {
            List<String> list = (List) value;
            Set<String> set = new HashSet<>(list);
            List<String> newList = new ArrayList(set);
            return newList.size() == 1 ? newList.get(0) : String.join("、", newList);
        } else {
            return SerializationUtils.toJsonString(value).replaceAll("\"", "");
        }
    }

    /**
     * Copies a row's fields into the result map. The headsculpture value is replaced with its full
     * image URL, and the id field is stored under boid for the follow lookup. Label fields
     * accumulate into the set under label. Any other field is stored on first sight, and later
     * non-string values with the same alias are discarded.
     */
    private void setValueList(Map<String, Object> resultFieldMap,
            Map<String, SmartSearchData> rowData) {
        rowData.values().forEach(o -> {
            if (o.getFieldAlias().equals("hrpi_pernontsprop.headsculpture")) {
                o.setValue(HRImageUrlUtil.getImageFullUrl((String) o.getValue()));
                resultFieldMap.put(o.getFieldAlias(), o);
            } else if (o.getFieldAlias().equals("id")) {
                resultFieldMap.put("boid", o);
            } else if (o.isLabel()) {
                Set<String> set = (Set) resultFieldMap.get(LABEL);
                if (CollectionUtils.isEmpty(set)) {
                    set = new HashSet<>(16);
                }
                if (o.isArray()) {
                    List<String> list = (List) o.getValue();
                    set.addAll(list);
                } else {
                    set.add((String) o.getValue());
                }
                // Empty strings are removed from the accumulated labels; every label value must be
                // a non-null String for this check.
                set = set.stream().filter(string -> !string.isEmpty()).collect(Collectors.toSet());
                resultFieldMap.put(LABEL, set);
            } else {
                // A repeated string-typed alias is joined in front of the existing value and
                // replaces it. For example, existing A and new B store B、A. The incoming
                // SmartSearchData is mutated in the process.
                Object existField = resultFieldMap.get(o.getFieldAlias());
                if (Objects.isNull(existField)) {
                    resultFieldMap.put(o.getFieldAlias(), o);
                } else if (existField instanceof SmartSearchData
                        && HRStringUtils.equals("string", o.getValueType())) {
                    o.setValue(
                            String.join("、", (String) o.getValue(),
                                    (String) ((SmartSearchData) existField)
                                            .getValue()));
                    resultFieldMap.put(o.getFieldAlias(), o);
                }
            }
        });
    }

    /**
     * Search entry point. It replaces placeholder ids, loads the scene from the page cache and
     * applies any cached category and key logic. It then records the page id, builds id-to-name
     * pairs for the selected filters and copies client parameters into the page. Finally it runs
     * either a single full search or the full and followed searches in parallel. Returns the same
     * page object it was given, now filled.
     */
    public SearchPage<SearchResultVO> search(SearchPage<SearchResultVO> page, Map eventParam,
            IFormView view) {

        // 下拉没勾选的标签Id值 为 idiszero，需要换为 0
        List<Map<String, Object>> qFilters = (List) eventParam.getOrDefault("qFilters", null);
        if (HRCollUtil.isNotEmpty(qFilters)) {
            for (Map<String, Object> qFilter : qFilters) {
                Object filedType = qFilter.get("filedType");

                if (FilterFieldTypeEnum.ENUM.getValue().equals(filedType)) {

                    List<Map<String, Object>> valueList = (List) qFilter.get("selected");

                    boolean idIsZero = valueList.stream()
                            .anyMatch(valueMap -> "idiszero".equals(valueMap.get("id")));

                    // For example, selected [{id: idiszero}, {id: 5}] becomes [{id: 5}, {id: 0}].
                    // The lists inside eventParam are changed in place, so handleQfilter later
                    // reads 0.
                    if (idIsZero) {

                        valueList.removeIf(valueMap -> "idiszero".equals(valueMap.get("id")));

                        Map<String, Object> valueMap = Maps.newHashMap();

                        valueMap.put("id", "0");

                        valueList.add(valueMap);
                    }

                }

            }

        }

        Long time = System.currentTimeMillis();
        // The scene VO must have been cached under searchSceneBo. Its grouped conditions feed
        // fieldEntityMapping below, and its field list drives table heads and returned fields.
        SearchSceneVo searchSceneVo = this.getSearchFieldListByView(view);
        String defCategory = view.getPageCache().get("defCategory");
        // Cached defaults overwrite the scene VO and the request's search parameters. setPageParm
        // later sets category and key logic again from the client's searchParam, so only the scene
        // VO keeps the cached pair.
        if (HRStringUtils.isNotEmpty(defCategory)) {
            searchSceneVo.setDefCategory(defCategory);
            searchSceneVo.setDefSearchKeyLogic(view.getPageCache().get("defSearchKeyLogic"));
            SearchParam searchParam = page.getSearchParam();
            searchParam.setSearchKeyLogic(
                    SearchKeyLogicEnum.of(view.getPageCache().get("defSearchKeyLogic")));
            searchParam.setCategory(SearchCategoryEnum.of(view.getPageCache().get("defCategory")));
        }
        page.getSearchParam().setPageId(view.getPageId());
        List<Map<String, Object>> filters = (List) eventParam.get("qFilters");
        if (HRCollUtil.isNotEmpty(filters)) {
            List<FilterConditionVo> filterConditionList =
                    this.getAllFilterCondition(searchSceneVo);
            // Maps each base-data filter's number to the entity that actually stores its data.
            // When numbers repeat, the first entity wins.
            Map<String, String> fieldEntityMapping = filterConditionList.stream().filter(
                    item -> FilterFieldTypeEnum.BASE_DATA.getValue().equals(item.getFiledType()))
                    .collect(Collectors.toMap(FilterConditionVo::getNumber,
                            FilterConditionVo::getRealEntityNumber, (v1, v2) -> v1));
            // Collects id-to-display-name pairs for the selected values of type 1 filters.
            // Base-data names come from querying the real entity by id, and label names come from
            // the external label lookup. Ids arrive as strings and must parse as Long.
            Map<String, String> idNameMapping = Maps.newHashMap();
            for (Map<String, Object> filter : filters) {
                String filedType = (String) filter.get("filedType");
                String type = (String) filter.get("type");
                if ("1".equals(type)) {
                    String property = (String) filter.get("number");
                    if (FilterFieldTypeEnum.BASE_DATA.getValue().equals(filedType)) {
                        String realEntityNumber = fieldEntityMapping.get(property);
                        if (HRStringUtils.isNotEmpty(realEntityNumber)) {
                            List<Map<String, Object>> select = (List) filter.get("selected");
                            if (HRCollUtil.isNotEmpty(select)) {
                                List<Long> ids = select.stream()
                                        .map(item -> Long.parseLong((String) item.get("id")))
                                        .collect(Collectors.toList());
                                HRBaseServiceHelper helper =
                                        new HRBaseServiceHelper(realEntityNumber);
                                DynamicObject[] rows = helper.query("id,name",
                                        new QFilter[] {new QFilter("id", "in", ids)});
                                if (HRArrayUtils.isNotEmpty(rows)) {
                                    Arrays.stream(rows).forEach(row -> {
                                        idNameMapping.put(String.valueOf(row.getLong("id")),
                                                row.getString("name"));
                                    });
                                }
                            }
                        }
                    } else if (FilterFieldTypeEnum.LABEL.getValue().equals(filedType)) {
                        List<Map<String, Object>> select = (List) filter.get("selected");
                        List<Long> ids = select.stream()
                                .map(item -> Long.parseLong((String) item.get("id")))
                                .collect(Collectors.toList());
                        Map<String, String> labelValue = ExtSearchService.getLabelValue(ids);
                        idNameMapping.putAll(labelValue);
                    }
                }
            }
            page.setIdNameMapping(idNameMapping);
        }
        this.setPageParm(page, eventParam, searchSceneVo);
        // isAll is unboxed in several places below, so the client map must provide it.
        Boolean isAll = (Boolean) eventParam.get("isAll");

        SearchResultVO searchResultVO = new SearchResultVO();
        page.setEventKey("search_result");
        page.setRandom(System.currentTimeMillis());
        String primaryKey = view.getPageCache().get("primaryKey");
        if (HRStringUtils.isNotEmpty(primaryKey)) {
            page.setPrimaryKey(primaryKey);
        }
        // Without the follow feature, only the full search runs, on the calling thread. Its rows
        // fill the result only when isAll is true, while the hit count is always set.
        if (!this.commCfgParamService.hasAttention()) {
            this.searchAllPage(page, eventParam, searchSceneVo, searchResultVO, isAll);
            page.setSmartSearchResp(searchResultVO);
            SearchBuryPointService.search(page, view);
            logger.info("talentSearch-{} cost = {} ms", time,
                    System.currentTimeMillis() - time);
            return page;
        } else {
            // Shortcut: a followed-list request with no search text and no filters runs only the
            // followed search, synchronously. It returns without the SearchBuryPointService call
            // and without the cost log.
            if (!isAll && HRStringUtils.isEmpty(page.getSearchParam().getSearchContent())
                    && HRArrayUtils.isEmpty(page.getqFilters())) {
                this.searchMyAttentionPage(page, eventParam, searchSceneVo, searchResultVO, true);
                page.setSmartSearchResp(searchResultVO);
                return page;
            }

            String traceId = RequestContext.get().getTraceId();
            logger.info("countDownLatch-traceId={} start", traceId);
            // Both tasks write to the same page and searchResultVO. The full search sets
            // datacount, plus the rows when isAll is true. The followed search sets
            // myattiondatacount, plus the rows when isAll is false, so only one task fills rows.
            // Each task counts down in finally, so await returns even when a task throws.
            CountDownLatch countDownLatch = new CountDownLatch(2);
            executor.submit(() -> {
                try {
                    logger.info("countDownLatch-traceId={} task-1 start", traceId);
                    this.searchAllPage(page, eventParam, searchSceneVo, searchResultVO, isAll);
                    logger.info("countDownLatch-traceId={} task-1 end", traceId);
                } catch (Exception e1) {
                    logger.error("Search all error!", e1);
                    if (e1 instanceof KDBizException) {
                        // A failure of the full search is shown on the view. A business exception
                        // shows its own message; anything else shows a generic prompt to refresh
                        // for the current scene configuration. A followed-search failure is only
                        // logged.
                        view.showTipNotification(e1.getMessage());
                    } else {
                        view.showTipNotification(ResManager.loadKDString(
                                "搜索异常，请刷新页面以获取新的搜索场景配置。",
                                "TalentSearchApplicationService_7", "tdc-tdcs-business",
                                new Object[0]));
                    }
                } finally {
                    countDownLatch.countDown();
                }
            });

            executor.submit(() -> {
                try {
                    logger.info("countDownLatch-traceId={} task-2 start", traceId);
                    Boolean isShowMyAttentionList = !isAll;
                    this.searchMyAttentionPage(page, eventParam, searchSceneVo, searchResultVO,
                            isShowMyAttentionList);
                    logger.info("countDownLatch-traceId={} task-2 end", traceId);
                } catch (Exception e) {
                    logger.error("Search my attention error!", e);
                } finally {
                    countDownLatch.countDown();
                }
            });

            // An interruption is only logged. The page is then returned with whatever the tasks
            // have written so far.
            try {
                countDownLatch.await();
                logger.info("countDownLatch-traceId={} end", traceId);
            } catch (InterruptedException e) {
                logger.error("Search await error!", e);
            }
            page.setSmartSearchResp(searchResultVO);
            SearchBuryPointService.search(page, view);
            logger.info("talentSearch-traceId={} cost = {} ms", traceId,
                    System.currentTimeMillis() - time);
            return page;
        }
    }

    /**
     * Searches on a copy, so the log flag and any later filter changes stay off the shared page.
     * Only this search asks for a search log entry. The response must carry data, because its hit
     * count is read unchecked.
     */
    private void searchAllPage(SearchPage<SearchResultVO> page, Map eventParam,
            SearchSceneVo searchSceneVo, SearchResultVO searchResultVO, Boolean isAll) {
        SearchPage<SearchResultVO> copyPage = new SearchPage<>();
        this.copySearchPageProperties(page, copyPage);
        copyPage.getSearchParam().setRecordSearchLog(true);
        logger.info("searchAllPage[isAll={}]", isAll);
        HrApiResponse<SmartSearchResp> response =
                ExtSearchService.search(copyPage.getSearchParam(), page.getSearchField(),
                        copyPage.getqFilters(), "<span class='highLight' style='color: red'>",
                        "</span>", page.getStart(), page.getPagerows());
        // The total is written to the original page even when isAll is false, which gives the
        // client both counts.
        page.setDatacount(response.getData().getTotalHits());
        if (isAll) {
            this.setPageData(searchResultVO, response, searchSceneVo, eventParam);
        }
    }

    /**
     * Searches only the current user's followed employees, adding an id-in filter to the copied
     * filters. With flag set, the result is filled from this response; without it, only
     * myattiondatacount is updated.
     */
    private void searchMyAttentionPage(SearchPage<SearchResultVO> page, Map eventParam,
            SearchSceneVo searchSceneVo, SearchResultVO searchResultVO, boolean flag) {
        SearchPage<SearchResultVO> copyPage = new SearchPage<>();
        this.copySearchPageProperties(page, copyPage);
        copyPage.getSearchParam().setRecordSearchLog(false);
        // Filters are taken from the shared page after setPageParm, so client and extension
        // filters apply to the followed list too.
        copyPage.setqFilters(this.setUserQfilter(page.getqFilters()));
        if (HRArrayUtils.isEmpty(copyPage.getqFilters())) {
            return;
        }
        List<QFilter> qFilters = new ArrayList(Arrays.asList(copyPage.getqFilters()));
        List<String> filterProperties =
                qFilters.stream().map(o -> o.getProperty()).collect(Collectors.toList());
        // Stops before searching when no filter is on id. That happens when the user follows
        // nobody and no incoming filter targets id, and it leaves myattiondatacount unchanged.
        if (!filterProperties.contains("id")) {
            return;
        }
        HrApiResponse<SmartSearchResp> myAttionResponse =
                ExtSearchService.search(copyPage.getSearchParam(), page.getSearchField(),
                        copyPage.getqFilters(), "<span class='highLight' style='color: red'>",
                        "</span>", page.getStart(), page.getPagerows());
        page.setMyattiondatacount(myAttionResponse.getData().getTotalHits());
        logger.info("searchMyAttentionPage 1 flag = {}", flag);
        if (flag) {
            // When hits exist but the requested page came back empty, the page index on the shared
            // page is decremented and the same query is issued again before filling the result.
            if (myAttionResponse.getData().getTotalHits() > 0L && CollectionUtils
                    .isEmpty(myAttionResponse.getData().getRowDataList())) {
                page.setPageindex(page.getPageindex() - 1L);
                myAttionResponse = ExtSearchService.search(copyPage.getSearchParam(),
                        page.getSearchField(), copyPage.getqFilters(),
                        "<span class='highLight' style='color: red'>", "</span>",
                        page.getStart(), page.getPagerows());
                logger.info("searchMyAttentionPage 2 flag = true");
            }
            this.setPageData(searchResultVO, myAttionResponse, searchSceneVo, eventParam);
        }
    }

    private SearchSceneVo getSearchFieldListByView(IFormView view) {
        String searchSceneBoStr = view.getPageCache().get("searchSceneBo");
        return SerializationUtils.fromJsonString(searchSceneBoStr,
                SearchSceneVo.class);
    }

    /**
     * Returns a new array holding the given filters plus an id-in filter for the current user's
     * followed employee ids. When the user follows nobody, no filter is added, and a null or empty
     * input then yields an empty array.
     */
    public QFilter[] setUserQfilter(QFilter[] filters) {
        List<QFilter> qFilters = new ArrayList<>();
        if (HRArrayUtils.isNotEmpty(filters)) {
            qFilters = new ArrayList(Arrays.asList(filters));
        }
        DynamicObject[] attentions =
                this.getAttentionByUserId(RequestContext.get().getCurrUserId());
        List<Long> selectEmpIds = Arrays.stream(attentions).map(o -> o.getLong("employeeid.id"))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(selectEmpIds)) {
            qFilters.add(new QFilter("id", "in", selectEmpIds));
        }
        return qFilters.toArray(new QFilter[0]);
    }

    /**
     * Stores the appNum custom parameter, or failing that the derived application number, in the
     * thread-local map so that the next getAppNumber on this thread can reuse it.
     */
    public void getAppNumFromParam(IFormView view) {
        FormShowParameter fsp = view.getFormShowParameter();
        Object appNum = fsp.getCustomParam("appNum");
        String appNumStr =
                HRObjectUtils.isEmpty(appNum) ? this.getAppNumber() : appNum.toString();
        if (HRMapUtils.isEmpty(threadLocal.get())) {
            threadLocal.set(new HashMap<>());
        }
        threadLocal.get().put("appNum", appNumStr);
    }

    /**
     * Resolution order: the view's appNum custom parameter (which also drops the thread-local
     * value), then the thread-local value (removed once used), then the first publishing app of
     * the tdcs_talentsearch entity that has a number.
     * Returns null when none of these yields a value. The first two steps apply only when setView
     * was called.
     */
    public String getAppNumber() {
        if (this.view != null) {
            FormShowParameter fsp = this.view.getFormShowParameter();
            Object appNum = fsp.getCustomParam("appNum");
            if (!HRObjectUtils.isEmpty(appNum)) {
                threadLocal.remove();
                return appNum.toString();
            }
            if (HRMapUtils.isNotEmpty(threadLocal.get())) {
                String appNumStr = threadLocal.get().get("appNum");
                if (HRStringUtils.isNotEmpty(appNumStr)) {
                    threadLocal.remove();
                    return appNumStr;
                }
            }
        }
        String formNum = "tdcs_talentsearch";
        List<String> numbers = new ArrayList<>();
        String entityNum = FormMetadataCache.getFormConfig(formNum).getEntityTypeId();
        PermissionControlType permissionControlType =
                EntityMetadataCache.getPermissionControlType(entityNum);
        List<String> publishApps = permissionControlType.getPublishApps();
        for (String appId : publishApps) {
            String appNumber = AppMetadataCache.getAppNumberById(appId);
            if (HRStringUtils.isNotEmpty(appNumber)) {
                numbers.add(appNumber);
            }
        }
        return CollectionUtils.isEmpty(numbers) ? null : numbers.get(0);
    }

    /**
     * Copies the client's searchParam map into the page's SearchParam, then builds filters,
     * returned fields and extension filters. searchParam must be present in eventParam, and each
     * enum string must be one that of accepts.
     */
    private void setPageParm(SearchPage<SearchResultVO> page, Map eventParam,
            SearchSceneVo searchSceneVo) {
        // 将前端传递回来的搜索参数设置到分页对象的搜索参数中
        Map searchPar = (Map) eventParam.get("searchParam");
        SearchParam par = page.getSearchParam();
        par.setSearchContent((String) searchPar.get("searchContent"));
        par.setCategory(SearchCategoryEnum.of((String) searchPar.get("category")));
        par.setSearchKeyLogic(SearchKeyLogicEnum.of((String) searchPar.get("searchKeyLogic")));
        par.setSearchTargetType(
                SearchTargetTypeEnum.of((String) searchPar.get("searchTargetType")));
        // 场景版本
        String sceneVersion = (String) searchPar.get("sceneVersion");
        // sceneVersion and associationId are parsed only when present, and each must then be a
        // valid long. An association becomes a single selected label value carrying its text,
        // alias and filter prop.
        if (HRStringUtils.isNotEmpty(sceneVersion)) {
            par.setSceneVersion(Long.parseLong(sceneVersion));
        }
        // 关联标签
        String associationId = (String) searchPar.get("associationId");
        if (HRStringUtils.isNotEmpty(associationId)) {
            LabelValCompResp labelValCompResp = new LabelValCompResp();
            labelValCompResp.setDisplayName((String) searchPar.get("associationText"));
            labelValCompResp.setLabelValKey(Long.parseLong(associationId));
            labelValCompResp.setFieldAlias((String) searchPar.get("fieldAlias"));
            labelValCompResp.setLabelFilterProp((String) searchPar.get("labelFilterProp"));

            List<LabelValCompResp> labelValCompRespList =
                    Lists.newArrayList(labelValCompResp);
            par.setLabelValCompSelList(labelValCompRespList);
        }
        // Permission checks in the search service run against the talent search form and the
        // application number resolved for this view.
        par.setPermCtlDymNum("tdcs_talentsearch");
        par.setPermCtlAppNum(this.getAppNumber());

        // 搜索范围字段
        List<Map<String, Object>> list = (List) searchPar.get("searchRangFieldList");
        if (CollectionUtils.isNotEmpty(list)) {
            List<SearchRangFieldBo> fieldLists = new ArrayList<>(list.size());
            for (Map<String, Object> stringObjectMap : list) {
                SearchRangFieldBo bo = new SearchRangFieldBo();
                // Each range field entry must carry rangeNumber and searchMode, since both are
                // read with toString.
                bo.setRangeNumber(stringObjectMap.get("rangeNumber").toString());
                bo.setSearchMode(SearchModeEnum.of(stringObjectMap.get("searchMode").toString()));
                fieldLists.add(bo);
            }
            par.setSearchRangFieldList(fieldLists);
        }

        // 处理筛选条件
        List<Map<String, Object>> qfilter = (List) eventParam.get("qFilters");
        this.handleQfilter(page, qfilter);

        // 设置搜索返回字段
        page.getSearchField().clear();
        List<SearchFieldBo> searchFieldBoList = searchSceneVo.getSearchFieldList();
        List<String> searchField = searchFieldBoList.stream().filter(o -> o.isDisplayView())
                .map(o -> o.getFieldAlias()).collect(Collectors.toList());
        searchField.addAll(TalentSearchConstants.QUERY_LIST);
        this.setSearchField(searchField);
        page.setSearchField(searchField);

        // Extension filters are added last, so extensions see every client filter already on the
        // page.
        this.setOpenQfilter(page);
    }

    /**
     * Converts client filter maps by type. Type 1 lists the selected ids as an in filter; type 2
     * ORs number$id = filterRule over the custom options; type 3 bounds a range by small and
     * large; type 4 is a contains match. Each map must carry filedType, type and selected. A null
     * or empty list leaves the page's filters unchanged, and other type values add nothing.
     */
    private void handleQfilter(SearchPage<SearchResultVO> page,
            List<Map<String, Object>> qfilter) {
        if (CollectionUtils.isNotEmpty(qfilter)) {
            List<QFilter> qFilters = new ArrayList<>();
            logger.info("TalentSearchApplicationService###handleQfilter:{}", qfilter);
            for (Map<String, Object> p : qfilter) {
                String filedType = p.get("filedType").toString(); // 字段类型
                List<Map<String, Object>> selectedList = (List) p.get("selected");

                if (p.get("type").equals("1")) {
                    String key = p.get("number").toString();
                    if (filedType.equals(FilterFieldTypeEnum.BASE_DATA.getValue())) {
                        // The last dot segment of a base-data number is replaced with id, so
                        // org.name becomes org.id and matches the parsed ids directly. A number
                        // without a dot throws here.
                        key = key.substring(0, key.lastIndexOf(".")) + ".id";
                        List<Long> ids = selectedList.stream()
                                .map(o -> Long.parseLong(o.get("id").toString()))
                                .collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    } else if (filedType.equals(FilterFieldTypeEnum.LABEL.getValue())) {
                        List<Long> ids = selectedList.stream()
                                .map(o -> Long.parseLong(o.get("id").toString()))
                                .collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    } else {
                        List<Object> ids = selectedList.stream().map(o -> o.get("id"))
                                .collect(Collectors.toList());
                        qFilters.add(new QFilter(key, "in", ids));
                    }
                } else if (p.get("type").equals("2")) {
                    QFilter filter = null;
                    for (int i = 0; i < selectedList.size(); i++) {
                        Map<String, Object> option = selectedList.get(i);
                        if (HRMapUtils.isEmpty(option)) {
                            continue;
                        }
                        String key = p.get("number").toString() + "$" + option.get("id");
                        // Empty option maps are skipped. The first non-empty option starts the
                        // filter, and every later option is OR-ed onto it under its own number$id
                        // key.
                        if (i == 0 || filter == null) {
                            filter = new QFilter(key, "=", option.get("filterRule"));
                        } else {
                            filter.or(key, "=", option.get("filterRule"));
                        }
                    }
                    qFilters.add(filter);
                } else if (p.get("type").equals("3")) {
                    Map<String, Object> map = selectedList.get(0);
                    String small = String.valueOf(map.get("small"));
                    String large = String.valueOf(map.get("large"));
                    // Dates cover whole days: small from 00:00:00 and large to 23:59:59, both
                    // inclusive. Number and money bounds are compared as BigDecimal and must parse
                    // as such. Other types compare the bounds as strings.
                    if (filedType.equals(FilterFieldTypeEnum.DATETIME.getValue())) {
                        Date smallDate = KDDateUtils.parseDate(small + " 00:00:00");
                        Date largeDate = KDDateUtils.parseDate(large + " 23:59:59");
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", smallDate));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", largeDate));
                    } else if (filedType.equals(FilterFieldTypeEnum.NUMBER.getValue())
                            || filedType.equals(FilterFieldTypeEnum.MONEY.getValue())) {
                        BigDecimal smallnum = new BigDecimal(small);
                        BigDecimal largenum = new BigDecimal(large);
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", smallnum));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", largenum));
                    } else {
                        qFilters.add(new QFilter(p.get("number").toString(), ">=", small));
                        qFilters.add(new QFilter(p.get("number").toString(), "<=", large));
                    }
                } else if (p.get("type").equals("4")) {
                    // Wraps the first selected value in % for a contains match, so abc becomes
                    // %abc%. A blank value adds no filter.
                    if (selectedList != null && selectedList.size() > 0) {
                        String selectedValue = String.valueOf(selectedList.get(0).get("value"));
                        if (selectedValue != null && selectedValue.trim().length() > 0) {
                            selectedValue = "%" + selectedValue + "%";
                            qFilters.add(new QFilter(p.get("number").toString(), "like",
                                    selectedValue));
                        }
                    }
                }

            }
            page.setqFilters(qFilters.toArray(new QFilter[0]));
            logger.info("TalentSearchApplicationService###handleQfilter:{}", qfilter);
        }
    }

    /**
     * Copies the page's filters into a mutable list, lets extensions append to or alter that list
     * in place, then writes the array back to the page.
     */
    private void setOpenQfilter(SearchPage<SearchResultVO> page) {
        List<QFilter> qFilters = new ArrayList<>();
        if (HRArrayUtils.isNotEmpty(page.getqFilters())) {
            qFilters = new ArrayList(Arrays.asList(page.getqFilters()));
        }
        this.setSearchQFilter(qFilters);
        page.setqFilters(qFilters.toArray(new QFilter[0]));
    }

    /**
     * Extensions receive the live list and change it in place; a null extension leaves it as it
     * is.
     */
    public void setSearchQFilter(List<QFilter> qFilters) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null) {
                plugin.setSearchQFilter(qFilters);
            }
            return null;
        });
    }

    /**
     * Extensions may add or remove returned field aliases in the list before setPageParm stores it
     * on the page.
     */
    public void setSearchField(List<String> searchField) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        pluginProxy.callAfter(plugin -> {
            if (plugin != null) {
                plugin.setSearchField(searchField);
            }
            return null;
        });
    }

    /**
     * Opens the talent file form through tlmg, passing the file id and marking the source as
     * search.
     */
    public HRMServiceResult getTalentForm(Long talentFileId) {
        Map<String, Object> customParamMap = Maps.newHashMap();
        customParamMap.put("talentfile", talentFileId);
        customParamMap.put("source", "search");
        return (HRMServiceResult) HRMServiceHelper.invokeBizService("tdc", "tlmg",
                "ITLMGPortraitService", "showTalentForm", new Object[] {customParamMap});
    }

    /**
     * Copies the paging fields and makes a property-level copy of SearchParam. searchField and
     * qFilters get fresh containers, so later changes to the copy's log flag and filters leave the
     * source intact, while the response object stays shared. A copy failure is logged and leaves
     * target only partly filled.
     */
    private void copySearchPageProperties(SearchPage<SearchResultVO> source,
            SearchPage<SearchResultVO> target) {
        target.setRandom(source.getRandom());
        target.setEventKey(source.getEventKey());
        target.setErrorMessage(source.getErrorMessage());

        target.setPagerows(source.getPagerows());
        target.setPageindex(source.getPageindex());
        if (source.getDatacount() != null) { // 防止初始化为0
            target.setDatacount(source.getDatacount());
        }
        target.setMyattiondatacount(source.getMyattiondatacount());
        target.setPageCount(source.getPageCount());
        target.setCustomParam(source.getCustomParam());

        target.setObjSortValues(source.getObjSortValues());

        try {
            SearchParam searchParam = new SearchParam();
            // Property copy, so the copy's setRecordSearchLog call does not reach the shared
            // page's SearchParam.
            BeanUtils.copyProperties(searchParam, source.getSearchParam());
            target.setSearchParam(searchParam);

            if (source.getSearchField() != null) {
                List<String> searchField = new ArrayList<>(source.getSearchField().size());
                searchField.addAll(source.getSearchField());
                target.setSearchField(searchField);
            }
            if (source.getqFilters() != null) {
                target.setqFilters(
                        Arrays.copyOf(source.getqFilters(), source.getqFilters().length));
            }
            target.setSmartSearchResp(source.getSmartSearchResp());
        } catch (Exception e) {
            logger.error("copySearchPageProperties error!", e);
        }
    }

    /**
     * Turns history records into client items, using each string as both text and id. With a
     * configured default size, only that many leading records are kept, and the size must parse as
     * an int. For example, size 5 and 8 records give the first 5. A failed response gives an empty
     * list.
     */
    public List<Map<String, Object>> buildHisRecordData(HrApiResponse<List<String>> hisRecords) {
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if (hisRecords.isSuccess()) {
            List<String> hisRecordList = hisRecords.getData();
            String hisRecordDefaultSize = commCfgParamService.getHisRecordDefaultSize();
            if (HRStringUtils.isNotEmpty(hisRecordDefaultSize)) {
                if (hisRecordList.size() > Integer.parseInt(hisRecordDefaultSize)) {
                    hisRecordList =
                            hisRecordList.subList(0, Integer.parseInt(hisRecordDefaultSize));
                }
            }
            hisRecordList.forEach(value -> {
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("hisRecordText", value);
                dataMap.put("hisRecordId", value);
                dataList.add(dataMap);
            });
        }
        return dataList;
    }

    /**
     * Returns the group primary key as a string, or empty when the filter has no group.
     * categoryFilterConditionList and wrapGroupFilterCondition match on these strings.
     */
    private String getGroupId(SearchFilterBo searchFilterBo) {
        if (searchFilterBo.getFilterGroupBo() != null) {
            return String.valueOf(searchFilterBo.getFilterGroupBo().getPrimaryKey());
        } else {
            return "";
        }
    }

    private String getGroupName(SearchFilterBo searchFilterBo) {
        if (searchFilterBo.getFilterGroupBo() != null
                && StringUtils.isNotEmpty(searchFilterBo.getFilterGroupBo().getName())) {
            return searchFilterBo.getFilterGroupBo().getName();
        } else {
            return "";
        }
    }

    private String getFiledId(SearchFilterBo searchFilterBo) {
        return String.valueOf(searchFilterBo.getPrimaryKey());
    }

    private String getFieldAlias(SearchFilterBo searchFilterBo) {
        return searchFilterBo.getFieldAlias();
    }

    /**
     * 根据分组把筛选条件列表分成多个筛选分组
     */
    private void categoryFilterConditionList(SearchSceneBo searchSceneBo,
            SearchSceneVo searchSceneVo) {
        // With grouping on, conditions are attached to groups by matching group id, in group
        // order. Conditions whose id matches no group are dropped, and when either list is empty
        // no grouped list is set. With grouping off, all conditions go into one group with id all.
        // The flat list is cleared either way, so later code must read conditions through the
        // groups.
        if (searchSceneBo.isFilterGrpEnable()) {
            searchSceneVo.setFilterGrpEnable(searchSceneBo.isFilterGrpEnable());
            List<GroupFilterConditionVo> groupFilterConditionList =
                    getFilterGroupOrderList(searchSceneBo);
            List<FilterConditionVo> filterConditions = searchSceneVo.getFilterCondition();
            if (CollectionUtils.isNotEmpty(groupFilterConditionList)
                    && CollectionUtils.isNotEmpty(filterConditions)) {
                for (GroupFilterConditionVo groupFilterCondition : groupFilterConditionList) {
                    for (FilterConditionVo filterCondition : filterConditions) {
                        if (filterCondition.getGroupId().equals(groupFilterCondition.getGroupId())) {
                            List<FilterConditionVo> filterConditionList = groupFilterCondition.getFilterConditionList();
                            if (CollectionUtils.isEmpty(filterConditionList)) {
                                groupFilterCondition.setFilterConditionList(new ArrayList());
                            }
                            groupFilterCondition.getFilterConditionList().add(filterCondition);
                        }
                    }
                }
                searchSceneVo.setGroupFilterCondition(groupFilterConditionList);
            }
        } else {
            searchSceneVo.setGroupFilterCondition(wrapUnGroupFilterCondition(
                    searchSceneVo.getFilterCondition()));
        }
        searchSceneVo.setFilterCondition(null);
    }

    /**
     * Produces one entry per distinct group id in first-seen order, carrying that filter's group
     * name and index, sorted ascending by index. For example, filters in groups B(2), A(1), B(2)
     * give [A, B].
     */
    public List<GroupFilterConditionVo> getFilterGroupOrderList(SearchSceneBo searchSceneBo) {
        List<GroupFilterConditionVo> filterGroupOrderList = new ArrayList<>(32);
        List<SearchFilterBo> searchFilterList = searchSceneBo.getSearchFilterList();
        Set<String> categorySet = new HashSet<>(32);
        for (SearchFilterBo searchFilterBo : searchFilterList) {
            String groupId = this.getGroupId(searchFilterBo);
            String groupName = this.getGroupName(searchFilterBo);
            // The group object is read without a null check, so every filter must have a group
            // when this runs.
            int groupIndex = searchFilterBo.getFilterGroupBo().getIndex();
            if (categorySet.add(groupId)) {
                filterGroupOrderList.add(new GroupFilterConditionVo(groupId, groupName, groupIndex));
            }
        }
        Collections.sort(filterGroupOrderList, (o1, o2) -> o1.getGroupIndex() - o2.getGroupIndex());
        return filterGroupOrderList;
    }

    /**
     * 分组展示我的筛选方案 如果搜索场景筛选分组关闭，那么直接赋值，不做分组
     */
    public void categoryMyGroupFilterSchemes(SearchSceneBo searchSceneBo,
            List<Map<String, Object>> myFilterSchemeList) {
        boolean filterGrpEnable = searchSceneBo.isFilterGrpEnable();
        // Maps filter alias to group id. When aliases repeat, the later filter's group wins.
        Map<String, String> filedAliasGroupIdMap =
                searchSceneBo.getSearchFilterList().stream()
                        .collect(Collectors.toMap(row -> this.getFieldAlias(row),
                                row -> this.getGroupId(row),
                                (k1, k2) -> k2));
        if (filedAliasGroupIdMap != null) {
            for (int i = 0; i < myFilterSchemeList.size(); i++) {
                Map<String, Object> myFilterScheme = myFilterSchemeList.get(i);
                if (filterGrpEnable) {
                    // With grouping on, each saved scheme's filters are distributed into the
                    // scene's groups. A scheme none of whose filters lands in a group is removed
                    // from the caller's list.
                    List<GroupFilterConditionVo> groupFilterConditionList =
                            new TalentSearchApplicationService().getFilterGroupOrderList(searchSceneBo);
                    if (CollectionUtils.isNotEmpty(groupFilterConditionList)) {
                        List<Map<String, Object>> groupFilterAttchCondition =
                                this.wrapGroupFilterCondition(groupFilterConditionList,
                                        filedAliasGroupIdMap, myFilterScheme);
                        if (CollectionUtils.isNotEmpty(groupFilterAttchCondition)) {
                            myFilterScheme.put("schemeGroupSelectedFilter", groupFilterAttchCondition);
                        } else {
                            // Decrementing i after removal makes the loop revisit the index that
                            // now holds the next scheme.
                            myFilterSchemeList.remove(i--);
                        }
                    }
                } else {
                    // With grouping off, all saved filters go into the single all group, whatever
                    // their group id.
                    List filterConditionList =
                            (List) myFilterScheme.remove("schemeSelectedFilter");
                    myFilterScheme.put("schemeGroupSelectedFilter",
                            this.wrapUnGroupFilterCondition(filterConditionList));
                }
                myFilterScheme.remove("schemeSelectedFilter");
            }
        }
    }

    /**
     * Creates one entry per group in group order and appends each selected filter to the group of
     * its number's alias. Filters without number, or whose alias maps to no group id, are ignored.
     * Groups left without filters are then removed; for example, groups A and B with filters only
     * in B yield just B.
     */
    private List<Map<String, Object>> wrapGroupFilterCondition(
            List<GroupFilterConditionVo> groupFilterConditionList,
            Map<String, String> filedAliasGroupIdMap, Map<String, Object> item) {
        List<Map<String, Object>> groupsFilterCondition = new ArrayList<>(32);
        for (GroupFilterConditionVo groupFilterConditionItem : groupFilterConditionList) {
            Map<String, Object> group = new HashMap<>();
            group.put("groupId", groupFilterConditionItem.getGroupId());
            group.put("groupName", groupFilterConditionItem.getGroupName());
            groupsFilterCondition.add(group);
        }
        List<Map<String, Object>> schemeSelectedFilter =
                (List) item.get("schemeSelectedFilter");
        if (CollectionUtils.isNotEmpty(schemeSelectedFilter)) {
            for (Map<String, Object> selectFilter : schemeSelectedFilter) {
                if (selectFilter.containsKey("number")) {
                    String filedAlias = (String) selectFilter.get("number");
                    String groupId = filedAliasGroupIdMap.get(filedAlias);
                    if (StringUtils.isNotEmpty(groupId)) {
                        for (int i = 0; i < groupsFilterCondition.size(); i++) {
                            Map<String, Object> groupFilterCondition = groupsFilterCondition.get(i);
                            if (groupId.equals(groupFilterCondition.get("groupId"))) {
                                List<Map<String, Object>> filterConditionList =
                                        (List) groupFilterCondition.get("filterConditionList");
                                if (CollectionUtils.isEmpty(filterConditionList)) {
                                    groupFilterCondition.put("filterConditionList", new ArrayList());
                                }
                                ((List) groupFilterCondition.get("filterConditionList"))
                                        .add(selectFilter);
                            }
                        }
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(groupsFilterCondition)) {
            for (int i = 0; i < groupsFilterCondition.size(); i++) {
                List<Map<String, Object>> filterConditionList =
                        (List) groupsFilterCondition.get(i).get("filterConditionList");
                if (CollectionUtils.isEmpty(filterConditionList)) {
                    // i-- keeps the loop on the same index after a removal, so the group that
                    // shifted into it is checked too.
                    groupsFilterCondition.remove(i--);
                }
            }
        }
        return groupsFilterCondition;
    }

    /**
     * Wraps every condition into one group with id all, index 0 and the localized all name. The
     * list is stored as given, null included.
     */
    private List<GroupFilterConditionVo> wrapUnGroupFilterCondition(List filterConditionList) {
        List<GroupFilterConditionVo> list = new ArrayList<>();
        String groupName = ResManager.loadKDString("全部",
                "TalentSearchApplicationService_8", "tdc-tdcs-business", new Object[0]);
        GroupFilterConditionVo groupFilterCondition =
                new GroupFilterConditionVo("all", groupName, 0);
        groupFilterCondition.setFilterConditionList(filterConditionList);
        list.add(groupFilterCondition);
        return list;
    }

    /**
     * Lets an extension replace the quick-search texts. The first result returned is used, and
     * null means no extension supplied any.
     */
    private List getQuickSearchTextList(Long sceneId) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null,
                ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null);
        List data = pluginProxy.callReplaceIfPresent(plugin -> {
            if (plugin != null) {
                return plugin.quickSearchTextList(sceneId);
            }
            return null;
        });
        if (CollectionUtils.isNotEmpty(data)) {
            return (List) data.get(0);
        }
        return null;
    }

    /**
     * Records which entry point opened the page: 1, 3 and 4 overwrite any stored code. 2 is stored
     * only when no code is present, so an earlier code survives a plain search. Other values
     * change nothing.
     */
    public void setPageCacheExpandFilter(IPageCache pageCache, String scene) {
        if ("1".equals(scene)) {
            pageCache.put("EXPANDFILTERCODE", "1");
        } else if ("2".equals(scene)) {
            String value = pageCache.get("EXPANDFILTERCODE");
            if (HRStringUtils.isEmpty(value)) {
                pageCache.put("EXPANDFILTERCODE", "2");
            }
        } else if ("3".equals(scene)) {
            pageCache.put("EXPANDFILTERCODE", "3");
        } else if ("4".equals(scene)) {
            pageCache.put("EXPANDFILTERCODE", "4");
        }
    }

    /**
     * Reads and then removes the stored code, so each code affects one init only. Each code maps
     * to its own config switch, and no code or an unknown one gives false.
     */
    public boolean getPageCacheExpandFilter(IPageCache pageCache) {
        boolean flag = false;
        String expandFilterCode = pageCache.get("EXPANDFILTERCODE");
        pageCache.remove("EXPANDFILTERCODE");
        if ("1".equals(expandFilterCode)) {
            flag = commCfgParamService.getExpandFilterBySeniorSearch();
        }
        if ("2".equals(expandFilterCode)) {
            flag = commCfgParamService.getExpandFilterBySearch();
        }
        if ("3".equals(expandFilterCode)) {
            flag = commCfgParamService.getExpandFilterByMyAttention();
        }
        if ("4".equals(expandFilterCode)) {
            flag = commCfgParamService.getExpandFilterByMenu();
        }
        return flag;
    }

    /**
     * Flattens the grouped conditions back into one list, since the flat list is cleared when the
     * scene VO is built. Every group must hold a non-null condition list.
     */
    private List<FilterConditionVo> getAllFilterCondition(SearchSceneVo searchSceneVo) {
        List<FilterConditionVo> filterConditionList = new ArrayList<>();
        List<GroupFilterConditionVo> groupFilterConditionList =
                searchSceneVo.getGroupFilterCondition();
        if (groupFilterConditionList != null && groupFilterConditionList.size() > 0) {
            for (GroupFilterConditionVo groupFilterCondition : groupFilterConditionList) {
                filterConditionList.addAll(groupFilterCondition.getFilterConditionList());
            }
        }
        return filterConditionList;
    }

    /**
     * Builds the label value completion request from the client map. searchObjId must parse as a
     * long, and each range field needs string rangeNumber and searchMode values. Range fields keep
     * client order, and a missing list yields an empty one.
     */
    public LabelValCompParam buildLabelValCompParam(Map<String, Object> customParam) {
        LabelValCompParam labelValCompParam = new LabelValCompParam();
        // setSearchObjId
        long searchObjId = Long.parseLong(String.valueOf(customParam.get("searchObjId")));
        labelValCompParam.setSearchObjId(searchObjId);
        // setSearchRangFieldList
        List<Map<String, Object>> searchRangFieldList =
                (List) customParam.get("searchRangFieldList");
        List<SearchRangFieldBo> searchRangFieldBoList = Lists.newLinkedList();
        if (HRCollUtil.isNotEmpty(searchRangFieldList)) {
            for (Map<String, Object> objectMap : searchRangFieldList) {
                SearchRangFieldBo searchRangFieldBo = new SearchRangFieldBo(
                        (String) objectMap.get("rangeNumber"),
                        SearchModeEnum.of((String) objectMap.get("searchMode")));
                searchRangFieldBoList.add(searchRangFieldBo);
            }
        }
        labelValCompParam.setSearchRangFieldList(searchRangFieldBoList);
        // setInputText
        String associationText = String.valueOf(customParam.get("associationText"));
        labelValCompParam.setInputText(associationText);
        // setSearchTargetType
        String searchTargetType = String.valueOf(customParam.get("searchTargetType"));
        labelValCompParam.setSearchTargetType(SearchTargetTypeEnum.of(searchTargetType));
        return labelValCompParam;
    }

    /**
     * Maps completion hits to client items carrying text, id as a string, filter prop and alias.
     * When a default size is configured, only that many leading hits are kept, and the size must
     * parse as an int. A failed response gives an empty list.
     */
    public List<Map<String, Object>> buildAnnotationData(
            HrApiResponse<List<LabelValCompResp>> searchAnnotation) {
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if (searchAnnotation.isSuccess()) {
            String associationDefaultSize = commCfgParamService.getAssociationDefaultSize();
            List<LabelValCompResp> searchAnnotationData = searchAnnotation.getData();
            if (HRStringUtils.isNotEmpty(associationDefaultSize)) {
                if (searchAnnotationData.size() > Integer.parseInt(associationDefaultSize)) {
                    searchAnnotationData = searchAnnotationData.subList(0,
                            Integer.parseInt(associationDefaultSize));
                }
            }
            searchAnnotationData.forEach(labelValCompResp -> {
                Map<String, Object> dataMap = Maps.newHashMap();
                dataMap.put("associationText", labelValCompResp.getDisplayName());
                dataMap.put("associationId", String.valueOf(labelValCompResp.getLabelValKey()));
                dataMap.put("labelFilterProp", labelValCompResp.getLabelFilterProp());
                dataMap.put("fieldAlias", labelValCompResp.getFieldAlias());
                dataList.add(dataMap);
            });
        }
        return dataList;
    }
}
