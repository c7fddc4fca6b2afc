package kd.tdc.tdcs.bussiness;

import org.junit.Before;

import kd.bos.context.RequestContext;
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
}
