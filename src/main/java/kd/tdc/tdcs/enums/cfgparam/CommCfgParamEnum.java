/*
 * Holds the codes of the business configuration parameters, matched against the number column
 * named in the type comment. Each code is the constant's name in lower case; for example
 * SEARCH_HIS_RECORD_SIZE is "search_his_record_size". getNumber is the only accessor and there is
 * no reverse lookup, so turning a stored code back into a constant means scanning values().
 */
package kd.tdc.tdcs.enums.cfgparam;

/**
 * @description: 业务配置参数编码（tdcs_cfgparam.number）
 */
public enum CommCfgParamEnum {
    TALENTDETAILVIEW("talentdetailview"),
    NEEDATTENTIONREASON("needattentionreason"),
    TALENTSEARCH_CARDPROPS("talentsearch_cardprops"),
    SEARCH_DEFAULT_FIELD_ICON("search_default_field_icon"),
    SEARCH_HIS_RECORD_SIZE("search_his_record_size"),
    SEARCH_ASSOCIATION_SIZE("search_association_size"),
    TALENTSEARCH_HYPERLINKPROPERTIES("talentsearch_hyperlinkproperties"),
    TALENTSEARCH_ENABLE_TALENTPOOL("talentsearch_enable_talentpool"),
    TALENTSEARCH_ENABLE_TALENTRECOMMEND("talentsearch_enable_talentrecommend"),
    TALENTSEARCH_ENABLE_ATTENTION("talentsearch_enable_attention"),
    TALENTSEARCH_HOME_TYPE("talentsearch_home_type"),
    TALENTSEARCH_SHOW_LISTICON("talentsearch_show_listicon"),
    TALENTSEARCH_SEARCHLINE_SEQ("talentsearch_searchline_seq"),
    TALENTSEARCH_SHOW_SEARCHLINE("talentsearch_show_searchline"),
    TDCS_TALENTSEARCH_EXPANDFILTER("tdcs_talentsearch_expandfilter");

    private final String number;

    CommCfgParamEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
