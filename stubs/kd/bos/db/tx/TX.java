/*
 * Stand-in for the platform's transactions: required() snapshots the in-memory store; a handle
 * marked for rollback restores it when closed.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle required(String name) {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
