/*
 * Reads and updates rows of the tdcs_cfgparam table, where each parameter is found by its number
 * and holds one string value. All reads go through getConfigParamByNumber, which queries the table
 * on every call with no caching. The typed getters then interpret that raw string: "1" flags
 * become booleans, comma lists become lists or sets, and "key=value" lists become a map.
 * setConfigParam changes an existing row in place and stamps the modifier and the time.
 */
package kd.tdc.tdcs.bussiness.domain.cfgparam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.cfgparam.CommCfgParamEnum;

public class CommCfgParamDomainService {
    // 表名
    private static String TDCS_CFGPARAM = "tdcs_cfgparam";
    /**
     * Created once at class load from TDCS_CFGPARAM; every read and write in this class goes
     * through this one helper.
     */
    private static final HRBaseServiceHelper PARAM_HELPER = new HRBaseServiceHelper(TDCS_CFGPARAM);

    public String getConfigParamByNumber(String number) {
        QFilter qFilter = new QFilter("number", "=", number);
        // Only the value column is loaded; when no row has this number the method returns null,
        // which the getters below treat as not configured.
        DynamicObject paramDynamicObject = PARAM_HELPER.queryOriginalOne("value", new QFilter[]{qFilter});
        if (paramDynamicObject != null) {
            return paramDynamicObject.getString("value");
        }
        return null;
    }
    public void setConfigParam(String number, String value) {
        QFilter qFilter = new QFilter("number", "=", number);
        // id is loaded together with the changed fields so that updateOne can write the row back;
        // if no row has this number, nothing is created and the call does nothing.
        DynamicObject paramDynamicObject = PARAM_HELPER.queryOne("id,value,modifier,modifytime", new QFilter[]{qFilter});
        if (paramDynamicObject != null) {
            paramDynamicObject.set("value",value);
            // 设置修改人
            long currUserId = RequestContext.get().getCurrUserId();
            Date currDate = new Date();
            // The current request's user and the current time are stored on each update, so the
            // row shows who last changed the value and when.
            paramDynamicObject.set("modifier",currUserId);
            paramDynamicObject.set("modifytime",currDate);
            PARAM_HELPER.updateOne(paramDynamicObject);
        }
    }

    public String getConfigParamByNumber(CommCfgParamEnum cfgParamEnum) {
        return getConfigParamByNumber(cfgParamEnum.getNumber());
    }

    /**
     * getTalentDetailViewConfigParam: <br>
     * detail:人才详情页面显示配置，按逗号拆分为列表；未配置时返回null
     */
    public List<String> getTalentDetailViewConfigParam() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTDETAILVIEW);
        if (value == null || value.trim().length() == 0) {
            return null;
        } else {
            // Elements are not trimmed, so "a, b" yields "a" and " b"; the result is a new
            // ArrayList that the caller may modify.
            String[] values = value.split(",");
            return new ArrayList<>(Arrays.asList(values));
        }
    }

    public Boolean getNeedReason() {
        String value = getConfigParamByNumber(CommCfgParamEnum.NEEDATTENTIONREASON);
        // Only the exact string "1" gives true; null, empty or any other value, including " 1",
        // gives false. The has/is flag getters below follow the same rule.
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getCardPropsConfigParam: <br>
     * detail:人才搜索名片属性设置，读取参数。将"key=value"以逗号分隔的参数转换为map；未配置时返回null
     */
    public Map<String, String> getCardPropsConfigParam() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_CARDPROPS);
        if (value == null || value.trim().length() == 0) {
            return null;
        } else {
            // Each comma-separated entry is split on "=", e.g. "name=n1,dept=d1" gives {name=n1,
            // dept=d1}; if a key repeats, the later entry wins because put overwrites.
            String[] values = value.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(values));
            Map<String, String> map = new HashMap<>(list.size());
            list.forEach(entry -> {
                String[] keyValue = entry.split("=");
                map.put(keyValue[0], keyValue[1]);
            });
            return map;
        }
    }

    /**
     * getCardFieldDefaultIcon: <br>
     * detail:人才检索默认名片字段ICON
     */
    public String getCardFieldDefaultIcon() {
        // Returned as stored, or null when the row is missing; no default is applied here.
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_DEFAULT_FIELD_ICON);
    }

    /**
     * getHisRecordDefaultSize: <br>
     * detail:人才检索默认显示的历史记录数量
     */
    public String getHisRecordDefaultSize() {
        // Kept as a string; parsing it to a number and handling null are left to the caller.
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_HIS_RECORD_SIZE);
    }

    /**
     * getAssociationDefaultSize: <br>
     * detail:人才检索默认显示的联想词数量
     */
    public String getAssociationDefaultSize() {
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_ASSOCIATION_SIZE);
    }

    /**
     * getHyperlinkPropertiesConfigParam: <br>
     * detail:人才搜索超链接属性，按逗号拆分为列表；未配置时返回null
     */
    public List<String> getHyperlinkPropertiesConfigParam() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_HYPERLINKPROPERTIES);
        if (value == null || value.trim().length() == 0) {
            return null;
        } else {
            String[] values = value.split(",");
            return new ArrayList<>(Arrays.asList(values));
        }
    }

    /**
     * hasTalentpool: <br>
     * detail:是否具有人才库：1代表有，否则没有
     */
    public Boolean hasTalentpool() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_TALENTPOOL);
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * hasTalentrecommend: <br>
     * detail:是否具有人才引荐：1代表有，否则没有
     */
    public Boolean hasTalentrecommend() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_TALENTRECOMMEND);
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * hasAttention：<br>
     * detail:是否具有我的关注：1代表有，否则没有
     */
    public Boolean hasAttention() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_ATTENTION);
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * hasHome：<br>
     * detail:首页样式是否有；1代表有，否则没有
     */
    public Boolean hasHome() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_HOME_TYPE);
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isShowListIcon: <br>
     * detail:搜索列表是否显示小图标：1代表有，否则没有
     */
    public Boolean isShowListIcon() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_SHOW_LISTICON);
        if ("1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getSearchLineSeq: <br>
     * detail:获取搜索框顺序
     */
    public String getSearchLineSeq() {
        return getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_SEARCHLINE_SEQ);
    }

    /**
     * showSearchLine: <br>
     * detail:搜索框是否显示
     */
    public String showSearchLine() {
        // This is the raw stored value, not a boolean; the "1" rule used by the flag getters is
        // not applied here.
        return getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_SHOW_SEARCHLINE);
    }


    /*
     * 以下4个方法读取高级搜索扩展过滤项参数（逗号分隔），
     * 参数中包含对应编号时表示该过滤项展开；参数为空时均不展开
     */
    /**
     * @return 扩展过滤项参数是否包含“1”
     */
    public boolean getExpandFilterBySeniorSearch() {
        // Each call reads the parameter from the table again. With the value "1,3", this method
        // and getExpandFilterByMyAttention return true, while the "2" and "4" checks return false.
        return getTalentsearchExpandFilter().contains("1");
    }

    /**
     * @return 扩展过滤项参数是否包含“2”
     */
    public boolean getExpandFilterBySearch() {
        return getTalentsearchExpandFilter().contains("2");
    }

    /**
     * @return 扩展过滤项参数是否包含“3”
     */
    public boolean getExpandFilterByMyAttention() {
        return getTalentsearchExpandFilter().contains("3");
    }

    /**
     * @return 扩展过滤项参数是否包含“4”
     */
    public boolean getExpandFilterByMenu() {
        return getTalentsearchExpandFilter().contains("4");
    }


    /**
     * getTalentsearchExpandFilter: <br>
     * detail: 取高级搜索扩展过滤项参数，按逗号拆分为集合
     */
    private Set getTalentsearchExpandFilter() {
        // Never returns null: an empty or missing parameter yields an empty set, so the four
        // contains checks above return false.
        Set paramSet = new HashSet();
        String params = getConfigParamByNumber(CommCfgParamEnum.TDCS_TALENTSEARCH_EXPANDFILTER);
        if (StringUtils.isNotEmpty(params)) {
            // Entries are compared whole after splitting, so "12" does not match "1"; only the
            // whole string is trimmed, not each entry.
            paramSet.addAll(Arrays.stream(params.trim().split(",")).collect(Collectors.toSet()));
        }
        return paramSet;
    }

}
