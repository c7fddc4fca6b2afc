/*
 * Stand-in for the platform's list show parameter: a form show parameter with a tree panel filter.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final TreeFilterParameter treeFilterParameter = new TreeFilterParameter();

    public TreeFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }
}
