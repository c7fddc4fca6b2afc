/*
 * Stand-in for the platform's permission service, answering from the store: a user is super user
 * when its bos_user row has issuperuser set; a permission is granted by rows of the stand-in's
 * perm_userperm entity (user, entity, permitem, org; org 0 means every org, answered as no org list,
 * as for a super user). A user's data rule is
 * its perm_datarule rows (user, entity, permitem, property, cp, value) joined by and, or null.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        return !Store.select("bos_user", new QFilter[]{new QFilter("id", "=", userId), new QFilter("issuperuser", "=", true)}, null).isEmpty();
    }

    private static List<DynamicObject> grants(long userId, String entity, String permItem) {
        return Store.select("perm_userperm", new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}, null);
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return isSuperUser(userId) || !grants(userId, entity, permItem).isEmpty();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        if (isSuperUser(userId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        boolean all = false;
        for (DynamicObject grant : grants(userId, entity, permItem)) {
            all = all || grant.getLong("org") == 0L;
            orgs.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(all, all ? new ArrayList<>() : orgs);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem, boolean includeSub) {
        return getAllPermOrgs(userId, orgViewType, appId, entity, permItem);
    }

    public static QFilter getDataRule(long userId, String appId, String entity, String permItem) {
        QFilter rule = null;
        for (DynamicObject row : Store.select("perm_datarule", new QFilter[]{new QFilter("user", "=", userId),
            new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}, null)) {
            QFilter one = new QFilter(row.getString("property"), row.getString("cp"), row.get("value"));
            rule = rule == null ? one : rule.and(one);
        }
        return rule;
    }
}
