/*
 * Looks up the data-permission filter that the current request user has for one app, entity and
 * permission item, passing the user id from the request context to the platform permission helper.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限应用服务
 */
public class PermissionApplicationService {

    /**
     * 当前用户在应用、实体、权限项上的数据规则；无规则时返回 null
     */
    public static QFilter getDataRule(String app, String entityNumber, String permItemId) {
        return PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), app, entityNumber, permItemId);
    }
}
