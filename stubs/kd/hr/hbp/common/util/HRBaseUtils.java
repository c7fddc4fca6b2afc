/*
 * Stand-in for the HR base row helper: fills the creator/modifier fields from the request context.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public class HRBaseUtils {

    public static void setSysField(DynamicObject obj) {
        obj.set("creator", RequestContext.get().getCurrUserId());
        obj.set("createtime", new Date());
        setModifyField(obj);
    }

    public static void setModifyField(DynamicObject obj) {
        obj.set("modifier", RequestContext.get().getCurrUserId());
        obj.set("modifytime", new Date());
    }
}
