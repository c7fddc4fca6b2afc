/*
 * Stand-in for the platform's base-data helper. Plain rule of the stand-in: an org may use the
 * base-data rows that it created (createorg); there is no org tree, so includeSub adds nothing.
 */
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSub) {
        return new QFilter("createorg", "in", orgIds);
    }
}
