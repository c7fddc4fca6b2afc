/*
 * Returns the subscription settings for a list of subscription numbers: the execution mode and the
 * consumer cloud, app, service and method.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 协同订阅领域服务（执行方式：10-自动，20-手动）
 */
public class CoordSubscriberDomainService {

    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordsubscriber");

    /**
     * 按订阅号查询订阅配置，无数据时返回空数组
     */
    public DynamicObject[] getCoordSubscriberList(List<String> msgSubNoList) {
        return REPOSITORY.query("id,msgsubno,execmode,consumercloud,consumerapp,consumerservice,consumermethod",
                new QFilter[]{new QFilter("msgsubno", "in", msgSubNoList)});
    }
}
