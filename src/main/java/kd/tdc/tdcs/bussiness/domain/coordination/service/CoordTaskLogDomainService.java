/*
 * Records execution events of coordination tasks in tdcs_coordtasklog and reads them back by task
 * number. Each log call inserts a new row that copies the task's status and dates at that moment,
 * so later changes to the task do not alter earlier entries.
 */
package kd.tdc.tdcs.bussiness.domain.coordination.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 *
 * 协同任务日志
 *
 */
public class CoordTaskLogDomainService {

	private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_coordtasklog");

	public void log(DynamicObject taskDy, String exectype, Object taskInfo) {

		ORM orm = ORM.create();
		// The id is generated before the insert, so the new row has its key when saveOne stores
		// it.
		long id = orm.genLongId(REPOSITORY.getEntityName());
		DynamicObject logDy = REPOSITORY.generateEmptyDynamicObject();
		logDy.set("id", id);
		logDy.set("task", taskDy);
		logDy.set("taskstatus", taskDy.getString("taskstatus"));
        logDy.set("exectype", exectype);
        if(taskInfo != null) {
        	logDy.set("description", taskInfo);
        }
		// The request trace id ties the entry to the request that produced it.
		logDy.set("traceid", RequestContext.get().getTraceId());
		logDy.set("startdate",taskDy.getDate("startdate"));
		logDy.set("enddate",taskDy.getDate("enddate"));
        HRBaseUtils.setSysField(logDy);
        logDy.set("enable", "1");
        logDy.set("status","C");

        REPOSITORY.saveOne(logDy);
	}

	public DynamicObject[] queryLogByTaskNumber(String taskNumber) {

		String selectFields = "task,taskstatus,traceid,exectype,creator,startdate,enddate,description";
		QFilter[] filters = new QFilter[] {
				new QFilter("task.number", "=", taskNumber)
		};

		// Sorted by enddate descending, so the most recently ended run comes first.
		return REPOSITORY.query(selectFields, filters, "enddate desc");
	}
}
