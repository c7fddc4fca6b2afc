/*
 * After each talent search, collects the search id, user, page, search text, id-name mapping and
 * result counts into one map. The map goes to the ITalentSearchExtendService extensions through
 * HRPlugInProxyFactory. All of this runs in one try block, so any failure is only logged and never
 * reaches the caller.
 */
package kd.tdc.tdcs.bussiness.search;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

/**
 * 人才搜索埋点：每次搜索后把搜索信息交给扩展的search
 */
public class SearchBuryPointService {

    private static final Log LOG = LogFactory.getLog(SearchBuryPointService.class);

    public static void search(SearchPage<SearchResultVO> page, IFormView view) {
        try {
            Map<String, Object> map = new HashMap<>(16);
            // Joins the request trace id and the page's random value with a hyphen. For example,
            // trace abc and random 42 give abc-42, so repeated searches in one request still get
            // different ids.
            map.put("searchId", RequestContext.get().getTraceId() + "-" + page.getRandom());
            map.put("userId", RequestContext.get().getCurrUserId());
            map.put("pageId", view.getPageId());
            map.put("searchContent", page.getSearchParam().getSearchContent());
            map.put("idNameMapping", page.getIdNameMapping());
            map.put("datacount", page.getDatacount());
            map.put("myattiondatacount", page.getMyattiondatacount());
            HRPlugInProxyFactory.create(null, ITalentSearchExtendService.class,
                "kd.sdk.tdc.tdcs.search.ITalentSearchExtendService", null).callAfter(plugin -> {
                    plugin.search(map);
                    return null;
                });
        } catch (Exception e) {
            // 埋点失败不影响搜索结果
            LOG.error("search bury point error", e);
        }
    }
}
