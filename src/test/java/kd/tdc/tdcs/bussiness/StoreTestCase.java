package kd.tdc.tdcs.bussiness;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Registry;
import standin.Store;

/**
 * Each test starts on an empty store, user 1, and the module's services registered under "tdcs"
 * with the dispatcher, as the host start does.
 */
public abstract class StoreTestCase {

    @Before
    public void resetPlatform() {
        Store.clear();
        Registry.clear();
        Registry.register("tdcs", ServiceFactory::getService);
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(1L);
        ctx.setOrgId(100L);
        RequestContext.set(ctx);
    }

    /** Loads rows from a JSON text {"entity": [row, ...]}; single quotes stand for double ones. */
    protected static void seed(String json) {
        Store.loadJson(json.replace('\'', '"'));
    }

    /** A module service called by its registered name through the dispatcher, as the platform calls it. */
    protected static Object call(String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("tdc", "tdcs", service, method, args);
    }

    protected static DynamicObject row(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /** The entity's rows passing the filters, by id. */
    protected static DynamicObject[] rows(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query("", filters, "id");
    }
}
