/*
 * Stand-in for the smart search's custom filter option: key, name and rule (an operator and a
 * value, e.g. ">=5").
 */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.io.Serializable;

public class SearchCustomFilterBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String name;

    private String filterRule;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFilterRule() { return filterRule; }
    public void setFilterRule(String filterRule) { this.filterRule = filterRule; }
}
