/*
 * Syncs talent review records, given as field maps keyed by entity field name, into the
 * tdcs_reviewresult entity and answers read queries against it. Incoming maps and stored rows are
 * each keyed by talent file ID + activity ID + map key concatenated. Keys present only in the
 * input become new records, and keys present on both sides overwrite the stored row. Callers
 * usually fetch the stored rows with queryReviewResultDBData and pass the same input list with
 * those rows to addNewReviewResult and updateReviewResult. setBizField copies the map into an
 * entity object, and the small converters turn loosely typed map values into Long, String, Date
 * and localized text.
 */
package kd.tdc.tdcs.bussiness.domain.reviewresult;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 人才盘点结果表 - 实体领域服务
 */
public class ReviewResultDomainService {
    private static final Log logger = LogFactory.getLog(ReviewResultDomainService.class);
    /**
     * Shared, stateless gateway to the tdcs_reviewresult entity. Every query, save and update in
     * this class goes through it.
     */
    private static final HRBaseServiceHelper REPOSITORY = new HRBaseServiceHelper("tdcs_reviewresult");

    /**
     * 查询默认最新的盘点结果
     * @param adminOrgIds   该项目下管理组织ID
     * @param activityId    项目ID
     * @return              项目ID、地图标识、九宫格字段
     */
    public DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId) {
        // Only rows flagged as the default map are candidates. An empty or null org list and a
        // null activity ID each drop that condition instead of matching nothing.
        QFilter filter = new QFilter("isdefaultmap", "=", true);
        if (!CollectionUtils.isEmpty(adminOrgIds)) {
            QFilter adminOrgFilter = new QFilter("adminorg", "in", adminOrgIds);
            filter.and(adminOrgFilter);
        }
        if (activityId != null) {
            QFilter activityIdFilter = new QFilter("activityid", "=", activityId);
            filter.and(activityIdFilter);
        }
        // Only these three fields are loaded, so callers must not read any other property from the
        // returned object.
        String pros = String.join(",", "activityid", "mapkey", "gridmap_tag");
        // Sorting by finish date descending makes queryOne return the most recently finished
        // default-map result. It returns nothing when no row matches.
        return REPOSITORY.queryOne(pros, new QFilter[] {filter}, "actfinishdate desc");
    }

    /**
     * Returns the position number and person of every result for one activity and map key,
     * optionally limited to a set of admin orgs.
     */
    public DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey) {
        QFilter mapKeyFilter = new QFilter("mapkey", "=", mapKey);
        QFilter activityIdFilter = new QFilter("activityid", "=", activityId);
        if (!CollectionUtils.isEmpty(adminOrgIds)) {
            QFilter adminOrgFilter = new QFilter("adminorg", "in", adminOrgIds);
            // The org condition is attached to the activity filter, so it narrows the same query
            // rather than forming a separate alternative.
            activityIdFilter.and(adminOrgFilter);
        }
        String properties = String.join(",", "positionnumber", "person");
        return REPOSITORY.query(properties, new QFilter[]{mapKeyFilter, activityIdFilter});
    }

    /**
     * Collects the non-zero talent file IDs and activity IDs from the input maps and loads the
     * stored results for them. The result is the DB side that the add and update methods compare
     * against.
     */
    public DynamicObject[] queryReviewResultDBData(List<Map<String, Object>> talentReviewData) {
        List<Long> talentFileIds = getTalentFileId(talentReviewData);
        List<Long> activityIds = getActivityId(talentReviewData);
        logger.info("ReviewResultDomainService.queryReviewResultDBData params: talentFileIds = {}, activityIds = {}",
            SerializationUtils.toJsonString(talentFileIds), SerializationUtils.toJsonString(activityIds));
        return queryReviewResult(talentFileIds, activityIds);
    }

    public DynamicObject[] queryReviewResultByEmployeeId(Long employeeId) {
        return queryReviewResultByEmployeeId(employeeId, null);
    }

    /**
     * A non-null actFinishDate is an inclusive upper bound, so results finished on that instant
     * are kept. Null means all results of the employee.
     */
    public DynamicObject[] queryReviewResultByEmployeeId(Long employeeId, Date actFinishDate) {
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        QFilter[] qFilters = new QFilter[] {employeeIdFilter};
        if (actFinishDate != null) {
            QFilter finishDateFilter = new QFilter("actfinishdate", "<=", actFinishDate);
            qFilters = new QFilter[] {employeeIdFilter, finishDateFilter};
        }
        return REPOSITORY.query("id,person,employee,talentfile,activityid,activitynumber,activityname,sessionid,reviewtypename,"
            + "actfinishdate,xdimname,ydimname,positionnumber,reviewposition,gridmap_tag", qFilters);
    }


    /**
     * The two IN lists are matched independently, so a row pairing any listed file with any listed
     * activity comes back, even a pair not in the input. The key matching later ignores such extra
     * rows.
     */
    public DynamicObject[] queryReviewResult(List<Long> talentFileIds, List<Long> activityIds) {
        QFilter fileIdFilter = new QFilter("talentfile", "in", talentFileIds);
        QFilter actIdFilter = new QFilter("activityid", "in", activityIds);
        return REPOSITORY.query("id,person,employee,talentfile,activityid,activitynumber,activityname,mapkey,reviewtypename"
                + ",actfinishdate,xdimname,ydimname,positionnumber,reviewposition,gridmap_tag,modifytime,modifier",
            new QFilter[]{fileIdFilter, actIdFilter});
    }

    /**
     * Inserts one new record per input key that has no stored row. Duplicate input keys keep only
     * the first map.
     */
    public void addNewReviewResult(List<Map<String, Object>> talentReviewData, DynamicObject[] reviewResultDBData) {
        Map<String, Map<String, Object>> talentReviewDataMap = getTalentReviewDataMap(talentReviewData);
        Map<String, DynamicObject> reviewResultDBDataMap = getReviewResultDBDataMap(reviewResultDBData);
        List<Map<String, Object>> addNewTalentReviewData = filterAddNewTalentReviewData(talentReviewDataMap, reviewResultDBDataMap);

        List<DynamicObject> reviewResultList = Lists.newArrayListWithExpectedSize(addNewTalentReviewData.size());
        for (Map<String, Object> reviewDataMap : addNewTalentReviewData) {
            DynamicObject resultObj = REPOSITORY.generateEmptyDynamicObject();
            // Maps without a usable talent file or activity ID are logged inside setBizField and
            // skipped, not saved.
            boolean setFieldSuccess = setBizField(reviewDataMap, resultObj);
            if (!setFieldSuccess) {
                continue;
            }
            HRBaseUtils.setSysField(resultObj);
            reviewResultList.add(resultObj);
        }
        // Called even when nothing qualifies, in which case an empty array is passed.
        REPOSITORY.save(reviewResultList.toArray(new DynamicObject[0]));
    }

    /**
     * Overwrites each stored row whose key also appears in the input with that input map's values,
     * then updates them in one batch.
     */
    public void updateReviewResult(List<Map<String, Object>> talentReviewData, DynamicObject[] reviewResultDBData) {
        Map<String, Map<String, Object>> talentReviewDataMap = getTalentReviewDataMap(talentReviewData);
        Map<String, DynamicObject> reviewResultDBDataMap = getReviewResultDBDataMap(reviewResultDBData);
        Set<String> updateReviewDataKeySet = filterUpdateTalentReviewData(talentReviewDataMap, reviewResultDBDataMap);

        List<DynamicObject> reviewResultList = Lists.newArrayListWithExpectedSize(updateReviewDataKeySet.size());
        for (String key : updateReviewDataKeySet) {
            Map<String, Object> reviewDataMap = talentReviewDataMap.get(key);
            DynamicObject resultDBData = reviewResultDBDataMap.get(key);
            // setBizField replaces the finish date, with the current time when the map has none.
            // The stored date is saved first and written back afterwards so an update never
            // changes it.
            Date actFinishDate = resultDBData.getDate("actfinishdate");
            boolean setFieldSuccess = setBizField(reviewDataMap, resultDBData);
            resultDBData.set("actfinishdate", actFinishDate);
            if (!setFieldSuccess) {
                continue;
            }
            HRBaseUtils.setModifyField(resultDBData);
            reviewResultList.add(resultDBData);
        }
        REPOSITORY.update(reviewResultList.toArray(new DynamicObject[0]));
    }

    /**
     * Copies the input map onto resultObj. It returns false before touching any field when the
     * talent file or activity ID is missing or zero. Non-numeric ID text makes Long.valueOf throw.
     */
    private boolean setBizField(Map<String, Object> reviewDataMap, DynamicObject resultObj) {
        Long personId = getLongValueOrNull(reviewDataMap.get("person"));
        Long employeeId = getLongValueOrNull(reviewDataMap.get("employee"));
        Long talentFileId = getLongValueOrNull(reviewDataMap.get("talentfile"));
        Long activityId = getLongValueOrNull(reviewDataMap.get("activityid"));
        Long sessionId = getLongValueOrNull(reviewDataMap.get("sessionid"));
        // For example, talentfile "0" with activityid "7" parses to 0 and 7. It is rejected
        // because zero counts as missing here.
        if (talentFileId == null || activityId == null || talentFileId == 0 || activityId == 0) {
            logger.error("ReviewResultService.setBizField: talentFileId is null or activityId is null, "
                + "talentFileId={}, activityId={}", talentFileId, activityId);
            return false;
        }
        String activityNumber = getStringValue(reviewDataMap.get("activitynumber"));
        ILocaleString activityName = getLocaleStringValue(reviewDataMap.get("activityname"));
        ILocaleString reviewTypeName = getLocaleStringValue(reviewDataMap.get("reviewtypename"));
        // A missing date becomes the current time. For new records that is the stored finish date.
        Date activityFinishDate = getDateValue(reviewDataMap.get("actfinishdate"));
        ILocaleString xDimName = getLocaleStringValue(reviewDataMap.get("xdimname"));
        ILocaleString yDimName = getLocaleStringValue(reviewDataMap.get("ydimname"));
        String positionNumber = getStringValue(reviewDataMap.get("positionnumber"));
        String reviewPosition = getStringValue(reviewDataMap.get("reviewposition"));
        String gridMap = getStringValue(reviewDataMap.get("gridmap_tag"));
        String mapKey = getStringValue(reviewDataMap.get("mapkey"));
        String isDefaultMap = getStringValue(reviewDataMap.get("isdefaultmap"));
        // Unlike the IDs above, a missing adminorg becomes 0. setPropertyValue then skips it, so
        // on update the stored org is left unchanged.
        Long adminOrgId = getLongValue(reviewDataMap.get("adminorg"));
        setPropertyValue(resultObj, "person", personId);
        setPropertyValue(resultObj, "employee", employeeId);
        setPropertyValue(resultObj, "talentfile", talentFileId);
        setPropertyValue(resultObj, "activityid", activityId);
        setPropertyValue(resultObj, "sessionid", sessionId);
        setPropertyValue(resultObj, "activitynumber", activityNumber);
        setPropertyValue(resultObj, "activityname", activityName);
        setPropertyValue(resultObj, "reviewtypename", reviewTypeName);
        setPropertyValue(resultObj, "actfinishdate", activityFinishDate);
        setPropertyValue(resultObj, "xdimname", xDimName);
        setPropertyValue(resultObj, "ydimname", yDimName);
        setPropertyValue(resultObj, "positionnumber", positionNumber);
        setPropertyValue(resultObj, "reviewposition", reviewPosition);
        setPropertyValue(resultObj, "gridmap_tag", gridMap);
        setPropertyValue(resultObj, "mapkey", mapKey);
        setPropertyValue(resultObj, "isdefaultmap", isDefaultMap);
        setPropertyValue(resultObj, "adminorg", adminOrgId);
        return true;
    }

    /**
     * Missing or null activity IDs become 0 and are dropped, so they never reach the IN filter.
     * Duplicates are kept.
     */
    private List<Long> getActivityId(List<Map<String, Object>> talentReviewData) {
        return talentReviewData.stream()
            .map(dataMap -> getLongValue(dataMap.get("activityid")))
            .filter(activityId -> !activityId.equals(0L))
            .collect(Collectors.toList());
    }

    /**
     * Same rule as getActivityId, applied to talent file IDs.
     */
    private List<Long> getTalentFileId(List<Map<String, Object>> talentReviewData) {
        return talentReviewData.stream()
            .map(dataMap -> getLongValue(dataMap.get("talentfile")))
            .filter(fileId -> !fileId.equals(0L))
            .collect(Collectors.toList());
    }

    /**
     * Writes only properties that exist on the entity type, so map fields the entity lacks are
     * silently ignored.
     */
    private void setPropertyValue(DynamicObject dyObject, String propertyName, Object value) {
        if (dyObject.getDynamicObjectType().getProperties().containsKey(propertyName)) {
            // A Long zero means "no value" and leaves the field as it was. A null Long still
            // passes and is written as null.
            if (value instanceof Long && (Long) value == 0) {
                return;
            }
            dyObject.set(propertyName, value);
        }
    }

    private String getStringValue(Object value) {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    private Long getLongValue(Object value) {
        if (value == null) {
            return 0L;
        }
        // Accepts any value whose text is a whole number, for example the Long 7 or the String
        // "7". Other text throws NumberFormatException.
        return Long.valueOf(value.toString());
    }

    private Long getLongValueOrNull(Object value) {
        if (value == null) {
            return null;
        }
        return Long.valueOf(value.toString());
    }

    private Date getDateValue(Object value) {
        if (value == null) {
            return new Date();
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        // Falls back to the current time when the text does not parse. The error is logged instead
        // of thrown.
        Date date = new Date();
        try {
            // Text must follow the pattern "yyyy-MM-dd HH:mm:ss". A new formatter is created per
            // call.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
        } catch (ParseException exception) {
            logger.error("ReviewResultService.getDateValue: parse date error.", exception);
        }
        return date;
    }

    private ILocaleString getLocaleStringValue(Object value) {
        if (value == null) {
            return new LocaleString();
        }
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        // Non-localized values are read as a JSON object that maps a locale code to its text, and
        // each entry becomes one language item.
        Map<String, String> valueMap = (Map<String, String>) SerializationUtils.fromJsonString(value.toString(), Map.class);
        LocaleString localeString = new LocaleString();
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            localeString.setItem(entry.getKey(), entry.getValue());
        }
        return localeString;
    }

    private Map<String, DynamicObject> getReviewResultDBDataMap(DynamicObject[] reviewResultDBData) {
        // Builds the DB-side key from talent file ID, activity ID and map key joined by "_". For
        // file 101, activity 7 and map key "m1" the key is "101_7_m1". On duplicate keys the first
        // row is kept.
        return Arrays.stream(reviewResultDBData).collect(Collectors.toMap(
            resultData -> reviewKey(resultData.getString("talentfile.id"), resultData.getString("activityid"), resultData.getString("mapkey")),
            resultData -> resultData,
            (v1, v2) -> v1));
    }

    private Map<String, Map<String, Object>> getTalentReviewDataMap(List<Map<String, Object>> talentReviewData) {
        // Builds the matching input-side key from the same three values. Missing IDs become "0"
        // and a missing map key becomes "", so the example map yields "101_7_m1" and pairs with the
        // stored row.
        return talentReviewData.stream().collect(Collectors.toMap(
            dataMap -> reviewKey(getLongValue(dataMap.get("talentfile")), getLongValue(dataMap.get("activityid")), getStringValue(dataMap.get("mapkey"))),
            dataMap -> dataMap,
            (v1, v2) -> v1)
        );
    }

    /** The key that pairs an input map with its stored row: file, activity and map key joined by "_". */
    private static String reviewKey(Object talentFileId, Object activityId, String mapKey) {
        return talentFileId + "_" + activityId + "_" + mapKey;
    }

    /**
     * Returns the input maps whose keys have no stored row, which addNewReviewResult turns into
     * new records.
     */
    private List<Map<String, Object>> filterAddNewTalentReviewData(Map<String, Map<String, Object>> talentReviewDataMap, Map<String, DynamicObject> reviewResultDBDataMap) {
        Set<String> reviewDataKeySet = talentReviewDataMap.keySet();
        Set<String> resultDBDataKeySet = reviewResultDBDataMap.keySet();
        // keySet is a live view, so removeAll also deletes matched entries from
        // talentReviewDataMap. The map is local to the caller, and the loop below only reads the
        // keys that remain.
        reviewDataKeySet.removeAll(resultDBDataKeySet);
        List<Map<String, Object>> addNewTalentReviewData = Lists.newArrayListWithExpectedSize(reviewDataKeySet.size());
        reviewDataKeySet.forEach(key -> addNewTalentReviewData.add(talentReviewDataMap.get(key)));
        return addNewTalentReviewData;
    }

    /**
     * Returns the keys present on both sides, which updateReviewResult uses to pair each input map
     * with its stored row.
     */
    private Set<String> filterUpdateTalentReviewData(Map<String, Map<String, Object>> talentReviewDataMap, Map<String, DynamicObject> reviewResultDBDataMap) {
        Set<String> reviewDataKeySet = talentReviewDataMap.keySet();
        Set<String> resultDBDataKeySet = reviewResultDBDataMap.keySet();
        // retainAll on the key view likewise drops the input-only entries from
        // talentReviewDataMap. The caller only looks up the retained keys afterwards.
        reviewDataKeySet.retainAll(resultDBDataKeySet);
        return reviewDataKeySet;
    }

}
