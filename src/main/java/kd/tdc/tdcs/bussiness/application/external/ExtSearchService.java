/*
 * Thin pass-throughs to the platform smart search: a paged search with hit highlighting, a lookup
 * of label value names by id, and a search scene lookup by id. Nothing is changed on the way in or
 * out, so results and failures are those of the platform services.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.business.service.smartsearch.SmartSearchService;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;

/**
 * 平台智能搜索服务
 */
public class ExtSearchService {

    /**
     * 搜索，命中内容用preTag、postTag包裹，从start起取pageRows条
     */
    public static HrApiResponse<SmartSearchResp> search(SearchParam searchParam, List<String> searchFields, QFilter[] qFilters,
                                                        String preTag, String postTag, int start, int pageRows) {
        // start is where the rows begin and pageRows is how many to take, e.g. start 20 with
        // pageRows 10 asks for the third page of ten.
        return SmartSearchService.search(searchParam, searchFields, qFilters, preTag, postTag, start, pageRows);
    }

    /**
     * 标签值id（字符串）到名称
     */
    public static Map<String, String> getLabelValue(List<Long> labelValueIds) {
        // Callers holding a Long id must look up its name with String.valueOf(id), because the map
        // keys are strings.
        return SmartSearchService.queryLabelValueNames(labelValueIds);
    }

    /**
     * The scene comes back inside the platform response wrapper rather than as a bare object.
     */
    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        return SearchSceneService.querySearchScene(sceneId);
    }
}
