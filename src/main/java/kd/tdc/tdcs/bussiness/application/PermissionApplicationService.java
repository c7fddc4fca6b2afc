package kd.tdc.tdcs.bussiness.application;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 权限应用服务
 */
public class PermissionApplicationService {

    private static final HRBaseServiceHelper DATA_RULE = new HRBaseServiceHelper("perm_datarule");

    /**
     * 当前用户在实体权限项上的数据规则（各条规则 字段=值 同时满足），没有规则时为null
     */
    public static QFilter getDataRule(String appId, String entityNumber, String permItemId) {
        QFilter rule = null;
        for (DynamicObject dy : DATA_RULE.query("property,value", new QFilter[]{
            new QFilter("user", "=", RequestContext.get().getCurrUserId()),
            new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)})) {
            QFilter one = new QFilter(dy.getString("property"), "=", dy.get("value"));
            rule = rule == null ? one : rule.and(one);
        }
        return rule;
    }
}
