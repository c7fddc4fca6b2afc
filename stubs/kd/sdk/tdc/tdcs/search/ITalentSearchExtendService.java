/*
 * Stand-in for the platform SDK's talent search extension point.
 */
package kd.sdk.tdc.tdcs.search;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;

public interface ITalentSearchExtendService {

    void setSearchQFilter(List<QFilter> qFilters);

    void setSearchField(List<String> fields);

    void rowRender(SmartSearchRowData sourceRowData, Map<String, Object> targetRowData);

    void search(Map<String, Object> map);

    void viewDetail(String searchId, Long empId);

    List quickSearchTextList(Long sceneId);
}
