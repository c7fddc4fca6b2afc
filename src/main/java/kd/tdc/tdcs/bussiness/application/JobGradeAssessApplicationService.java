/*
 * Entry point for job grade assessment records. The query map goes unchanged to a new
 * JobGradeDomainService, its list of maps is returned as is, and any ParseException it raises
 * propagates to the caller.
 */
package kd.tdc.tdcs.bussiness.application;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import kd.tdc.tdcs.bussiness.domain.jobgrade.JobGradeDomainService;

/**
 * @description: 岗位测评
 */

public class JobGradeAssessApplicationService {

    /**
     * 获取岗位测评记录
     * @param paramMap 查询参数
     * @return 返回指定格式的测评记录的list
     */
    public List<Map<String, Object>> queryTjgaRecordInfos(Map<String, Object> paramMap) throws ParseException {
        final JobGradeDomainService jobGradeDomainService = new JobGradeDomainService();
        return jobGradeDomainService.queryTjgaRecordInfos(paramMap);
    }
}
