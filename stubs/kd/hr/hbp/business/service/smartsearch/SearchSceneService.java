/*
 * Stand-in for the smart search's scene service: scenes are registered by the host or a test.
 */
package kd.hr.hbp.business.service.smartsearch;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;

public class SearchSceneService {

    private static final Map<Long, SearchSceneBo> SCENES = new ConcurrentHashMap<>();

    public static void register(SearchSceneBo scene) {
        SCENES.put(scene.getSceneId(), scene);
    }

    public static SearchSceneBo getScene(Long sceneId) {
        return sceneId == null ? null : SCENES.get(sceneId);
    }

    public static HrApiResponse<SearchSceneBo> querySearchScene(long sceneId) {
        SearchSceneBo scene = SCENES.get(sceneId);
        return scene == null ? HrApiResponse.fail("404", "搜索场景不存在。") : HrApiResponse.success(scene);
    }

    /** The label fields of the scenes over the search object. */
    public static HrApiResponse<List<SearchFieldBo>> queryAllLabelFields(long searchObjId) {
        return HrApiResponse.success(SCENES.values().stream().filter(s -> s.getSearchObjId() != null && s.getSearchObjId() == searchObjId)
            .flatMap(s -> s.getSearchFieldList().stream()).filter(SearchFieldBo::isLabelField).collect(Collectors.toList()));
    }

    /** The current user's org restriction on the field: none (null data) with permission on every org. */
    public static HrApiResponse<QFilter> getPermQFilters(Long sceneId, String fieldAlias, String entityNumber, String appNumber) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", appNumber, entityNumber, "47150e89000000ac");
        return HrApiResponse.success(orgs.hasAllOrgPerm() ? null : new QFilter(fieldAlias, "in", orgs.getHasPermOrgs()));
    }
}
