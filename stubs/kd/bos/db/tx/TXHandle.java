/*
 * Stand-in for the platform's transaction handle.
 */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * Rollback restores an in-memory snapshot, not a database.
 */
public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> snapshot = Store.snapshot();

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
