/*
 * Stand-in for the platform's id service: increasing longs from the stand-in's id generator.
 */
package kd.bos.id;

import standin.Store;

public class IDService {

    public static IDService get() {
        return new IDService();
    }

    public long genLongId() {
        return Store.newId();
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
