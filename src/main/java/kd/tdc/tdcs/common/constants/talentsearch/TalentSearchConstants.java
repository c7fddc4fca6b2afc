package kd.tdc.tdcs.common.constants.talentsearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 人才搜索常量
 */
public class TalentSearchConstants {

    /** 名片中原样保留的结构化字段 */
    public static final List<String> SPECIFIC_FIELD_LIST = Collections.unmodifiableList(Arrays.asList("search", "isAttention", "label", "customline"));

    /** 名片中不带图标、作为名片头显示的字段 */
    public static final List<String> NOT_ICON_FIELD_LIST = Collections.unmodifiableList(Arrays.asList(
        "hrpi_pernontsprop.headsculpture", "person.name", "empnumber"));

    /** 搜索总是返回的字段：员工id、头像、档案/任职/职位状态、扩展展示的盘点结果、人才池、绩效 */
    public static final List<String> QUERY_LIST = Collections.unmodifiableList(Arrays.asList("id",
        "hrpi_pernontsprop.headsculpture", "tlmg_talentfile.datastatus", "tlmg_talentfile.brled",
        "hrpi_empposorgrel.isprimary", "hrpi_empposorgrel.businessstatus", "hrpi_empposorgrel.islatestrecord",
        "hrpi_empjobrel.businessstatus", "tdcs_reviewresult.reviewposition", "tdcs_reservetalent.talentpool.name",
        "tdcs_performanceint.entryentity1.grade"));

    /** 多值字段，去重后用“、”连接 */
    public static final List<String> MORE_LIST = Collections.unmodifiableList(Arrays.asList(
        "hrpi_empposorgrel.adminorg.name", "hrpi_empposorgrel.position.name"));
}
