/*
 * Stand-in for the platform's entity metadata cache: an entity's publishing apps are the ids in
 * the publishapps text (comma separated) of its bos_entitymeta row.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EntityMetadataCache {

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        DynamicObject row = new HRBaseServiceHelper("bos_entitymeta").queryOne("number,publishapps", new QFilter[]{new QFilter("number", "=", entityNumber)});
        String apps = row == null ? null : row.getString("publishapps");
        return new PermissionControlType(apps == null || apps.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(apps.split(","))));
    }
}
