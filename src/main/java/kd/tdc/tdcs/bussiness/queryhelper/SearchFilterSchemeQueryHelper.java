/*
 * Loads and checks a user's saved search filter schemes for a search scene from
 * tdcs_searchfilterscheme. When the scene definition can be fetched, getMyFilterSchemes prunes
 * each scheme's saved filter tags against the scene's current filters, dropping fields and values
 * that no longer exist. If the fetch fails, the tags are returned unpruned. The isExists overloads
 * back name-uniqueness checks and existence checks by id.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.scene.SearchCustomFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;

public class SearchFilterSchemeQueryHelper {

    private static final HRBaseServiceHelper FILTER_SCHEME_HELPER = new HRBaseServiceHelper("tdcs_searchfilterscheme");

    /**
     * Schemes come back newest first. Each entry maps schemeNameId (the id as a string),
     * schemeName and schemeSelectedFilter, and the result is an empty list when the user has none.
     */
    public static List<Map<String, Object>> getMyFilterSchemes(long sceneId, long userId) {
        DynamicObject[] schemes = FILTER_SCHEME_HELPER.query("id,name,filter,filter_tag", new QFilter[]{
                new QFilter("sceneid", QCP.equals, sceneId),
                new QFilter("user", QCP.equals, userId)
        }, "createtime desc");
        List<Map<String, Object>> resultList = Lists.newArrayList();
        if (HRArrayUtils.isNotEmpty(schemes)) {
            //获取场景的筛选器id，如果不存在，说明场景筛选器被删了，则不返回
            HrApiResponse<SearchSceneBo> searchScene = ExtSearchService.querySearchScene(sceneId);
            if (searchScene.isSuccess()) {
                List<SearchFilterBo> searchFilterList = searchScene.getData().getSearchFilterList();
                // Maps each field alias to its custom options, only for filters that have a
                // non-null option list. If an alias appears twice, the first list wins.
                Map<String, List<SearchCustomFilterBo>> fieldFilterMapping = searchFilterList.stream()
                        .filter(item -> !Objects.isNull(item.getSearchCustomFilterList()))
                        .collect(Collectors.toMap(SearchFilterBo::getFieldAlias, SearchFilterBo::getSearchCustomFilterList, (v1,v2) -> v1));
                for (DynamicObject dy : schemes) {
                    Map<String, Object> dataMap = Maps.newLinkedHashMap();
                    dataMap.put("schemeNameId", String.valueOf(dy.getLong("id")));
                    dataMap.put("schemeName", dy.getString("name"));
                    // filter_tag holds a JSON list of tag maps, each read below by number, type
                    // and selected. This list is changed in place before it is returned.
                    List<Map<String, Object>> filterList = SerializationUtils.fromJsonString(dy.getString("filter_tag"), List.class);
                    // Every scheme gets the same list of current field aliases, since it depends
                    // only on the scene.
                    List<String> currFields = searchFilterList.stream().map(SearchFilterBo::getFieldAlias).collect(Collectors.toList());
                    // Drops tags whose field is no longer one of the scene's filters.
                    filterList.removeIf(item -> !currFields.contains((String) item.get("number")));
                    Iterator<Map<String, Object>> iterator = filterList.iterator();
                    while (iterator.hasNext()) {
                        Map<String, Object> next = iterator.next();
                        String fieldKey = (String) next.get("number");
                        String type = (String) next.get("type");
                        List<Map<String, Object>> selectedIds = (List<Map<String, Object>>) next.get("selected");
                        // Tags without a field key are kept as they are.
                        if (Objects.isNull(fieldKey)) {
                            continue;
                        }
                        // Type "2" tags need custom options to survive. If the field has none, the
                        // whole tag is removed.
                        if (type.equals("2")) {//下拉字段
                            List<SearchCustomFilterBo> searchCustomFilterBos = fieldFilterMapping.get(fieldKey);
                            if (CollectionUtils.isEmpty(searchCustomFilterBos)) {
                                iterator.remove();
                            } else {
                                List<String> valueList = searchCustomFilterBos.stream()
                                        .map(SearchCustomFilterBo::getKey)
                                        .collect(Collectors.toList());
                                //如果是成功失败，且取值是从、至都有默认值的，过滤规则跳过，否则就按照原逻辑走
                                selectedIds.removeIf(item -> {
                                    String id = (String) item.get("id");
                                    if ("-1".equals(id)
                                            && Objects.nonNull(item.get("small")) && Objects.nonNull(item.get("large"))) {
                                        return false;
                                    }
                                    return !valueList.contains(id);
                                });
                                //如果取值没了，保存方案需删除该字段
                                if (HRCollUtil.isEmpty(selectedIds)) {
                                    iterator.remove();
                                }
                            }
                        } else if (type.equals("1")) {//枚举字段
                            List<SearchCustomFilterBo> searchCustomFilterBos = fieldFilterMapping.get(fieldKey);
                            //枚举字段自定义需要隐藏，不然会显示待选项为空，不能保存方案。
                            if (!CollectionUtils.isEmpty(searchCustomFilterBos)) {
                                iterator.remove();
                            }
                        }
                    }
                    dataMap.put("schemeSelectedFilter", filterList);
                    resultList.add(dataMap);
                }
            } else {
                // The scene could not be read, so the tags are returned exactly as stored, with no
                // pruning.
                for (DynamicObject dy : schemes) {
                    Map<String, Object> dataMap = Maps.newLinkedHashMap();
                    dataMap.put("schemeNameId", String.valueOf(dy.getLong("id")));
                    dataMap.put("schemeName", dy.getString("name"));
                    List<Map<String, Object>> filterList = SerializationUtils.fromJsonString(dy.getString("filter_tag"), List.class);
                    dataMap.put("schemeSelectedFilter", filterList);
                    resultList.add(dataMap);
                }
            }
        }
        return resultList;
    }

    /**
     * Reports whether the same user already has a scheme with this name under this scene. A null
     * schemeId means a new scheme, so every row counts. A non-null schemeId excludes that scheme,
     * so saving a scheme under its own name is not a clash.
     */
    public static boolean isExists(Long schemeId, long sceneId, long userId, String name) {
        List<QFilter> qFilters = Lists.newArrayList();
        if (!Objects.isNull(schemeId)) {
            qFilters.add(new QFilter("id", QCP.not_equals, schemeId));
        }
        qFilters.add(new QFilter("sceneid", QCP.equals, sceneId));
        qFilters.add(new QFilter("user", QCP.equals, userId));
        qFilters.add(new QFilter("name", QCP.equals, name));
        return FILTER_SCHEME_HELPER.isExists(qFilters.toArray(new QFilter[0]));
    }

    public static boolean isExists(long id) {
        // Existence check by primary key only.
        return FILTER_SCHEME_HELPER.isExists(id);
    }

}
