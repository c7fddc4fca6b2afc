/*
 * Application service for review results. The read methods delegate to ReviewResultDomainService
 * by employee, by employee and completion date, or by admin orgs, activity and map key.
 * generateReviewResultData first loads the stored rows that match the incoming talent review data.
 * Inside one transaction it then adds new rows and updates existing ones, and any exception rolls
 * both steps back together and is passed on to the caller.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tdcs.bussiness.domain.reviewresult.ReviewResultDomainService;

/**
 * description: 测评结果应用服务
 */
public class ReviewResultApplicationService {
    private static final Log logger = LogFactory.getLog(ReviewResultApplicationService.class);

    /**
     * 根据人员id查找测评结果集
     * @param employeeId 员工信息id
     * @return 该员工信息对应的所有测评结果集
     */
    public DynamicObject[] listReviewResult(Long employeeId) {
        ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
        logger.info("ReviewResultApplicationService.listReviewResult params: employeeId = {}", employeeId);
        return reviewResultDomainService.queryReviewResultByEmployeeId(employeeId);
    }

    /**
     * 根据人员id、实际完成时间查找测评结果集
     * @param employeeId 员工信息id
     * @param actFinishDate 实际完成时间
     * @return 测评结果集
     */
    public DynamicObject[] listReviewResult(Long employeeId, Date actFinishDate) {
        ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
        // The employee id and date are logged before the query runs, so a call can be traced even
        // if the domain query fails.
        logger.info("ReviewResultApplicationService.queryReviewResultByTalentFileId params: employeeIds = {}, actFinishDate = {}", employeeId, actFinishDate);
        return reviewResultDomainService.queryReviewResultByEmployeeId(employeeId, actFinishDate);
    }

    /**
     * 根据参数中提供的人才盘点信息生成数据保存到【tdc_review_result】中，
     * 在同一事务中新增数据并更新已有数据，出错时回滚
     *
     * @param talentReviewData 人才盘点中提供的人才数据
     */
    public void generateReviewResultData(List<Map<String, Object>> talentReviewData) {
        ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
        // Stored rows are read once, before the transaction opens, and the same array is given to
        // both the add step and the update step. Both steps therefore work from one snapshot taken
        // before any write.
        DynamicObject[] reviewResultDBData = reviewResultDomainService.queryReviewResultDBData(talentReviewData);
        TXHandle txhandle = TX.required(ReviewResultApplicationService.class.getSimpleName() + ".generateReviewResultData");
        // The add and the update share one transaction handle, so an exception in either step
        // marks the whole handle, including work the other step already did.
        try{
            //更新【tdc_review_result】表
            //保存新增数据
            reviewResultDomainService.addNewReviewResult(talentReviewData, reviewResultDBData);
            //更新旧数据
            reviewResultDomainService.updateReviewResult(talentReviewData, reviewResultDBData);
        } catch(Exception e){
            logger.error(ReviewResultApplicationService.class.getSimpleName() + " generateReviewResultData error.", e);
            // The error is logged, both steps are rolled back and the error reaches the caller.
            txhandle.markRollback();
            throw e;
        } finally {
            // close sits in finally, so the transaction is ended on every path, whether or not
            // rollback was marked.
            txhandle.close();
        }
    }

    /**
     * 根据行政组织列表和活动ID获取最新的测评结果
     * @param adminOrgIds 行政组织ID列表
     * @param activityId 活动ID
     * @return 数据库查找到的数据
     */
    public DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId) {
        ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
        // Only one entity comes back; which result counts as the latest is decided inside the
        // domain service.
        return reviewResultDomainService.queryDefaultMapLatestReviewResult(adminOrgIds, activityId);
    }

    /**
     * 根据行政组织ID、活动ID、矩阵标识查询[tdc_review_result]信息
     * @param adminOrgIds 行政组织ID
     * @param activityId 活动ID
     * @param mapKey 矩阵标识
     * @return [tdc_review_result]信息
     */
    public DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey) {
        ReviewResultDomainService reviewResultDomainService = new ReviewResultDomainService();
        return reviewResultDomainService.queryReviewResults(adminOrgIds, activityId, mapKey);
    }
}
