/*
 * Stand-in for the platform's operation log service: entries become rows of the store's bos_applog.
 */
package kd.bos.servicehelper.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import standin.Store;

public class LogServiceHelper {

    public static void addLog(AppLogInfo info) {
        DynamicObject row = new DynamicObject("bos_applog");
        row.set("bizapp", info.getBizAppID());
        row.set("bizobj", info.getBizObjID());
        row.set("opname", info.getOpName());
        row.set("opdescription", info.getOpDescription());
        row.set("user", info.getUserID());
        row.set("optime", info.getOpTime());
        Store.save("bos_applog", new DynamicObject[]{row});
    }
}
