/*
 * Stand-in for the platform's form metadata cache, read from the store's bos_formmeta rows
 * (number, entity); a form without a row is its own entity.
 */
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        DynamicObject row = new HRBaseServiceHelper("bos_formmeta").queryOne("number,entity", new QFilter[]{new QFilter("number", "=", formId)});
        return new FormConfig(row == null ? formId : row.getString("entity"));
    }
}
