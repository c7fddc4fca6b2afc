/*
 * Reads committees, committee frames and committee jobs through one query helper per entity.
 * Committee reads by frame keep only enabled rows. The frame list is narrowed to the organizations
 * in which the current request user holds the permission checked in queryAllCommFrame.
 */
package kd.tdc.tdcs.bussiness.domain.commorg.service;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 委员会领域服务（委员会、委员会架构、委员会岗位）
 */
public class CommOrgDomainService {

    private static final HRBaseServiceHelper COMM_ORG = new HRBaseServiceHelper("tdcs_commorg");

    private static final HRBaseServiceHelper COMM_FRAME = new HRBaseServiceHelper("tdcs_commorgframe");

    private static final HRBaseServiceHelper COMM_ORG_JOB = new HRBaseServiceHelper("tdcs_commorgjob");

    public DynamicObject queryOne(Long id) {
        return COMM_ORG.queryOne(id);
    }

    /** 委员会架构下的委员会 */
    public DynamicObject[] queryCommOrgObjs(Long frameId) {
        // Only enabled committees (enable = 1) are returned, each with its parent committee.
        return COMM_ORG.query("id,parentcomm", new QFilter[]{new QFilter("commframe", "=", frameId), new QFilter("enable", "=", "1")});
    }

    public DynamicObject[] queryParentCommOrgJobData(List<Long> parentCommIds) {
        return COMM_ORG_JOB.query("", new QFilter[]{new QFilter("commorg", "in", parentCommIds)});
    }

    public DynamicObject[] queryCommOrgDataByPkId(String selectProperties, List<Long> ids) {
        return COMM_ORG.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject[] queryCommFramJobData(Set<Long> commFrameIds) {
        return COMM_ORG_JOB.query("", new QFilter[]{new QFilter("commframe", "in", commFrameIds)});
    }

    /** 当前用户对业务对象有查看权限的组织所创建的可用委员会架构 */
    public DynamicObject[] queryAllCommFrame(String bizObjName) {
        HasPermOrgResult perm = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "34",
            "3=0WAUGB+EOW", bizObjName, "47150e89000000ac");
        // With permission on all organizations the org filter is null, which leaves every enabled
        // frame. Otherwise a frame must have been created by one of the permitted organizations.
        QFilter orgFilter = perm.hasAllOrgPerm() ? null : new QFilter("createorg", "in", perm.getHasPermOrgs());
        // Frames are ordered by id, so repeated calls list them in the same order.
        return COMM_FRAME.query("id", new QFilter[]{new QFilter("enable", "=", "1"), orgFilter}, "id");
    }

    public DynamicObject queryOneCommFrame(Long frameId) {
        return COMM_FRAME.queryOne(frameId);
    }
}
