/*
 * Supplies the talent-search extension hooks for talent review search results. setSearchQFilter
 * narrows the query by adding one condition to the caller's filter list. rowRender runs once per
 * result row: it first drops fields not marked for display from the row's searchFieldMap, then
 * builds three name/value maps (review result, talent pool, performance grade) from the row's
 * nested entity data and stores their text under customline. Each builder reads only the first
 * nested row of its entity and falls back to a fixed span when that entity has no rows. The
 * search, view-detail and field hooks only log their input, and quickSearchTextList offers one
 * fixed localized suggestion.
 */
package kd.tdc.tdcs.bussiness.search;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.html.HtmlEscapers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;

/**
 * 人才盘点人才检索结果信息扩展实现的预置实现
 */
public class SearchBuryPointPresetImplService implements ITalentSearchExtendService {

    private static final Log logger = LogFactory.getLog(SearchBuryPointPresetImplService.class);

    @Override
    public void setSearchQFilter(List<QFilter> qFilters) {
        // 人员检索限定范围
        logger.info("SearchExtentImpl->setSearchQFilter, qFilters：{}", JSON.toJSONString(qFilters));

        // Changes the list passed in, so this condition is added to whatever filters the caller
        // already holds; only rows whose hrpi_empentrel.laborrelstatus.id equals 1020 are kept.
        qFilters.add(new QFilter("hrpi_empentrel.laborrelstatus.id", "=", 1020L));
    }

    @Override
    public void setSearchField(List<String> fields) {
        // 人员检索应用结果扩展字段处理，fields是现有检索字段
        logger.info("SearchExtentImpl->setSearchField, fields：{}", JSON.toJSONString(fields));
    }

    @Override
    public void rowRender(SmartSearchRowData sourceRowData, Map<String, Object> targetRowData) {
        logger.info("SearchExtentImpl->rowRender, begin");
        // The map is read from the target row and edited in place, so the removals below change
        // what the caller later renders.
        Map<String,SearchFieldBo> searchFieldMap = (Map<String,SearchFieldBo>)targetRowData.get("searchFieldMap");
        if(!CollectionUtils.isEmpty(searchFieldMap)){
            // The loop walks a copy of the keys so entries can be removed from searchFieldMap
            // inside it; removing while walking a standard map's own key set would throw
            // ConcurrentModificationException.
            Set<String> fieldAliasSet = Sets.newHashSet(searchFieldMap.keySet());
            for(String fieldAlias:fieldAliasSet){
                SearchFieldBo searchFieldBo = searchFieldMap.get(fieldAlias);
                // Null entries stay in the map; only fields that are present with isDisplayView
                // false are dropped.
                if(!Objects.isNull(searchFieldBo) && !searchFieldBo.isDisplayView()){
                    searchFieldMap.remove(fieldAlias);
                }
            }
        }

        // 读取字段值
        Map<String, Object> reviewStrMap = buildReviewStr(sourceRowData);
        Map<String, Object> poolStrMap = buildTalentPoolStr(sourceRowData);
        Map<String, Object> performanceStrMap = buildPerformanceStr(sourceRowData);
        // Sets the display order to review result, then talent pool, then performance grade.
        // customline gets the list's toString text, such as [{name=..., value=...}, ...], and the
        // key order inside each map follows HashMap rather than insertion order.
        List<Map<String, Object>> strMapList = Lists.newArrayList(reviewStrMap, poolStrMap, performanceStrMap);

        // 自定义显示内容
        targetRowData.put("customline", strMapList.toString());
    }

    /** A stored value as text inside a highlight span: empty when missing, its markup escaped. */
    private static String escapedText(Object valueObj) {
        return valueObj == null ? "" : HtmlEscapers.htmlEscaper().escape(valueObj.toString());
    }

    /**
     * Builds the performance-grade entry. Its name is the localized label and its value is an HTML
     * span: red-highlighted with the grade of the first tdcs_performanceint row when that entity
     * has rows, otherwise a fixed span styled tdcsTalentSearchResultCustom.
     */
    private Map<String, Object> buildPerformanceStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String gradeLabel = ResManager.loadKDString("绩效等级：", "SearchBuryPointPresetImplService_2", "tdc-tdcs-business", new Object[0]);
        StringBuilder performanceStrBuilder = new StringBuilder();
        List<SmartSearchRowData> tdcsPerformanceint = (List<SmartSearchRowData>) sourceRowData.getNestEntityData().get("tdcs_performanceint");
        if (HRCollUtil.isNotEmpty(tdcsPerformanceint)) {
            performanceStrBuilder.append("<span class='highLight' style='color: red'>");
            // Only the first nested row counts. Its row data must hold an entryentity1.grade
            // entry, because the returned SmartSearchData is dereferenced without a check.
            Object valueObj = ((SmartSearchData) tdcsPerformanceint.get(0).getRowData().get("entryentity1.grade")).getValue();
            // A null grade still produces the highlighted span, with empty text followed by the
            // spacing entities.
            performanceStrBuilder.append(escapedText(valueObj));
            performanceStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else{
            performanceStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>this is default value,this is default value,this is default value,this is default value,this is default value,this is default value,this is default value,this is default value</span>");
        }
        strMap.put("name", gradeLabel);
        strMap.put("value", performanceStrBuilder.toString());
        return strMap;
    }

    /**
     * Same shape as the performance entry, but reads talentpool.name from the first
     * tdcs_reservetalent row and uses its own fixed fallback span.
     */
    private Map<String, Object> buildTalentPoolStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String poolLabel = ResManager.loadKDString("人才池：", "SearchBuryPointPresetImplService_1", "tdc-tdcs-business", new Object[0]);
        StringBuilder poolStrBuilder = new StringBuilder();
        List<SmartSearchRowData> tdcsReservetalent = (List<SmartSearchRowData>) sourceRowData.getNestEntityData().get("tdcs_reservetalent");
        if (HRCollUtil.isNotEmpty(tdcsReservetalent)) {
            poolStrBuilder.append("<span class='highLight' style='color: red'>");
            Object valueObj = ((SmartSearchData) tdcsReservetalent.get(0).getRowData().get("talentpool.name")).getValue();
            poolStrBuilder.append(escapedText(valueObj));
            poolStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else{
            poolStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>----RCCBQCS----&nbsp &nbsp &nbsp &nbsp---RCCBQCS---</span>");

        }
        strMap.put("name", poolLabel);
        strMap.put("value", poolStrBuilder.toString());
        return strMap;
    }

    /**
     * Same shape again, taking reviewposition from the first tdcs_reviewresult row; that key must
     * be present in the row data for the same reason.
     */
    private Map<String, Object> buildReviewStr(SmartSearchRowData sourceRowData) {
        Map<String, Object> strMap = Maps.newHashMap();
        String resultLabel = ResManager.loadKDString("人才盘点结果：", "SearchBuryPointPresetImplService_0", "tdc-tdcs-business", new Object[0]);
        StringBuilder reviewStrBuilder = new StringBuilder();
        List<SmartSearchRowData> tdcsReviewresult = (List<SmartSearchRowData>) sourceRowData.getNestEntityData().get("tdcs_reviewresult");
        if (HRCollUtil.isNotEmpty(tdcsReviewresult)) {
            reviewStrBuilder.append("<span class='highLight' style='color: red'>");
            Object valueObj = ((SmartSearchData) tdcsReviewresult.get(0).getRowData().get("reviewposition")).getValue();
            reviewStrBuilder.append(escapedText(valueObj));
            reviewStrBuilder.append("&nbsp &nbsp &nbsp &nbsp</span>");
        }else{
            reviewStrBuilder.append("<span class='tdcsTalentSearchResultCustom'>------RCPDJG------&nbsp &nbsp &nbsp &nbsp</span>");

        }
        strMap.put("name", resultLabel);
        strMap.put("value", reviewStrBuilder.toString());
        return strMap;
    }

    /**
     * Logs the map only and changes nothing in it.
     */
    @Override
    public void search(Map<String, Object> map) {
        logger.info("SearchExtentImpl->search,map:{}", map);
    }

    @Override
    public void viewDetail(String searchId, Long empId) {
        logger.info("SearchExtentImpl->viewDetail,searchId:{},empId:{}", searchId, empId);
    }

    @Override
    public List quickSearchTextList(Long sceneId) {
        // Each call returns a new list holding one localized suggestion; the capacity of 32 only
        // sizes the backing array.
        List quickSearchTextList = new ArrayList<String>(32);
        quickSearchTextList.add(ResManager.loadKDString("有人工智能相关经验", "TalentSearchApplicationService_9", "tdc-tdcs-business", new Object[0]));
        return quickSearchTextList;
    }
}
