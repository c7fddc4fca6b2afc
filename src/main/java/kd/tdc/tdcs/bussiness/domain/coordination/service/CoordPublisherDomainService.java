/*
 * Looks up a coordination publisher by its publish number, and switches the publish flag on or off
 * for a list of publish numbers. Modify fields are stamped on each changed record before they are
 * all saved together.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 协同发布领域服务
 */
public class CoordPublisherDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordpublisher");

    public DynamicObject queryOneCoordPublisher(String msgNo) {
        return REPOSITORY.queryOne("id,msgpubno,actioncloud,actionapp,ispublish", new QFilter[]{new QFilter("msgpubno", "=", msgNo)});
    }

    public void subscribePublisher(List<String> msgSubNoList) {
        writePublish(msgSubNoList, true);
    }

    public void unSubscribePublisher(List<String> msgSubNoList) {
        writePublish(msgSubNoList, false);
    }

    private void writePublish(List<String> msgPubNoList, boolean isPublish) {
        // Numbers that have no publisher record match nothing and are left out without an error.
        DynamicObject[] publishers = REPOSITORY.query("id,ispublish", new QFilter[]{new QFilter("msgpubno", "in", msgPubNoList)});
        for (DynamicObject publisher : publishers) {
            publisher.set("ispublish", isPublish);
            HRBaseUtils.setModifyField(publisher);
        }
        REPOSITORY.save(publishers);
    }
}
