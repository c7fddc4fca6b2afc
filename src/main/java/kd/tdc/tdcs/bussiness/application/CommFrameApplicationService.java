/*
 * Looks up and updates frame records for common organisations by delegating to a
 * CommOrgFrameService created on each call.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgFrameService;

public class CommFrameApplicationService {
    /**
     * The id is typed Object and is passed through unchanged; the result is an array of frame
     * records.
     */
    public DynamicObject[] getCommFrameById(Object id) {
        CommOrgFrameService commOrgFrameService = new CommOrgFrameService();
        return commOrgFrameService.getCommFrameById(id);
    }

    public void update(DynamicObject dynamicObject) {
        CommOrgFrameService commOrgFrameService = new CommOrgFrameService();
        commOrgFrameService.update(dynamicObject);
    }

}
