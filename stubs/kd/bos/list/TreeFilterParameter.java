/*
 * Stand-in for the platform's tree panel filter of a list: the filters its nodes must pass.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class TreeFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
