/*
 * Stand-in for the platform's operation helper: "save" and "delete" act on the in-memory store;
 * any other operation (its plug-ins live outside this module) is recorded and succeeds.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class OperationServiceHelper {

    /** Operations other than save and delete that were run: "operation entity [ids]". */
    public static final List<String> EXECUTED = new ArrayList<>();

    /**
     * The option argument is ignored and no validation runs, so every row given is listed as a
     * success. The platform's operation service runs the operation's validations and can report
     * rows that fail.
     */
    public static OperationResult executeOperate(String operation, String entityName, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        if ("save".equals(operation)) {
            Store.save(entityName, objs);
        } else if ("delete".equals(operation)) {
            for (DynamicObject obj : objs) {
                Store.delete(entityName, new QFilter[]{new QFilter("id", "=", obj.get("id"))});
            }
        } else {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject obj : objs) {
                ids.add(obj.get("id"));
            }
            EXECUTED.add(operation + " " + entityName + " " + ids);
        }
        for (DynamicObject obj : objs) {
            result.getSuccessPkIds().add(obj.get("id"));
        }
        return result;
    }

    public static OperationResult executeOperate(String operation, String entityName, Object[] pks, OperateOption option) {
        if ("save".equals(operation) || "delete".equals(operation)) {
            return executeOperate(operation, entityName,
                Store.select(entityName, new QFilter[]{new QFilter("id", "in", pks)}, null).toArray(new DynamicObject[0]), option);
        }
        EXECUTED.add(operation + " " + entityName + " " + Arrays.asList(pks));
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().addAll(Arrays.asList(pks));
        return result;
    }
}
