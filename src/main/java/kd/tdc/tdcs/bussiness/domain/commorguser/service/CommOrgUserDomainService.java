/*
 * Reads and updates committee member records, which are versioned. Most reads add current() so
 * that only the current version is seen, and member counts also drop exited members through
 * notExit(). Lookups by date find members whose effect date has come, or whose quit date or a role
 * expiry has passed. quit ends membership for an employee by stamping the quit date and capping
 * role expiry. saveComUserHisVersion stores the current version as an expired history row before
 * saving the new one.
 */
package kd.tdc.tdcs.bussiness.domain.commorguser.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.tdc.tdcs.bussiness.domain.commorguser.enums.CommUserStatusEnum;

/**
 * 委员会成员领域服务（person 为员工，person.person 为人员）
 */
public class CommOrgUserDomainService {

    private static final HRBaseServiceHelper COMM_USER = new HRBaseServiceHelper("tdcs_commorguser");

    /**
     * Limits a query to the current version of each member, where iscurrentversion is 1.
     */
    private static QFilter current() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    /**
     * Excludes members whose status code is EXIT, which keeps to-effect and effective ones.
     */
    private static QFilter notExit() {
        return new QFilter("userstatus", "!=", CommUserStatusEnum.EXIT.getNumber());
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return COMM_USER.query(selectProperties, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return COMM_USER.queryOriginalArray(selectProperties, filters);
    }

    public int getCommOrgUserSize(Long commId) {
        return COMM_USER.count(new QFilter[]{new QFilter("comm", "=", commId), current(), notExit()});
    }

    public DynamicObject[] getCommOrgUserSizes(List<Long> commIds) {
        return COMM_USER.queryOriginalArray("id,comm", new QFilter[]{new QFilter("comm", "in", commIds), current(), notExit()});
    }

    public DynamicObject[] getPersonCommWorkRecord(Long personId) {
        return COMM_USER.query("userstatus,comm,roleentry", new QFilter[]{new QFilter("person.person.id", "=", personId), current()});
    }

    /** 待生效且生效日期已到 */
    public DynamicObject[] getNeedEffectCommUser(Date date) {
        return COMM_USER.query("", new QFilter[]{current(),
            new QFilter("userstatus", "=", CommUserStatusEnum.TO_EFFECT.getNumber()), new QFilter("effectdate", "<=", date)});
    }

    /** 生效中且退出日期已到或有角色已到期，由调用方最终判断 */
    public DynamicObject[] getNeedExpireCommUser(Date date) {
        // A quit date or any role expiry on or before date is enough, so a member with one expired
        // role among several is also returned.
        QFilter due = new QFilter("quitdate", "<=", date).or(new QFilter("roleentry.roleexpiredate", "<=", date));
        return COMM_USER.query("", new QFilter[]{current(),
            new QFilter("userstatus", "=", CommUserStatusEnum.EFFECT.getNumber()), due});
    }

    /** 保存历史版本：原当前版本另存为历史版本，传入对象成为新的当前版本 */
    public void saveComUserHisVersion(List<HisVersionParamBo> hisVersionParams, String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        for (HisVersionParamBo bo : hisVersionParams) {
            for (DynamicObject dyn : bo.getHisDyns()) {
                // The stored version must be read before dyn is saved, because both share a
                // primary key and a later read would return the new values.
                DynamicObject old = helper.queryOne(dyn.getPkValue());
                if (old != null) {
                    // Clearing the id and the current flag lets the old values be saved as a
                    // separate, expired history row.
                    old.set("id", 0L);
                    old.set("iscurrentversion", "0");
                    old.set("datastatus", EnumHisDataVersionStatus.EXPIRED.getStatus());
                    helper.saveOne(old);
                }
                // The incoming object is always marked effecting and current, whether or not an
                // older version was found.
                dyn.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
                dyn.set("iscurrentversion", "1");
                helper.saveOne(dyn);
            }
        }
    }

    /** 员工退委：按员工或bos用户结束当前任职，返回成员boid */
    public List<Long> quit(Long employeeId, Long bosUserId, Date quitDate) {
        QFilter who = new QFilter("person", "=", employeeId);
        // The bos user is added as another way to match only when its id is non-null and non-zero.
        if (bosUserId != null && bosUserId != 0L) {
            who.or(new QFilter("bosuser", "=", bosUserId));
        }
        DynamicObject[] users = COMM_USER.query("", new QFilter[]{who, current(), notExit()});
        // A quit date on or before now takes effect at once. A later date only records the date
        // and leaves the status alone, so an effective member is returned by getNeedExpireCommUser
        // once the date arrives.
        boolean due = quitDate.compareTo(new Date()) <= 0;
        for (DynamicObject user : users) {
            user.set("quitdate", quitDate);
            if (due) {
                user.set("userstatus", CommUserStatusEnum.EXIT.getNumber());
            }
            for (DynamicObject role : user.getDynamicObjectCollection("roleentry")) {
                Date expire = role.getDate("roleexpiredate");
                // A role with no expiry, or one ending after the quit date, is cut back to the
                // quit date. A role that already ends earlier keeps its own date.
                if (expire == null || expire.after(quitDate)) {
                    role.set("roleexpiredate", quitDate);
                }
            }
        }
        COMM_USER.updateDatas(users);
        // Returns the boid of each updated member, or an empty list when the employee has no
        // current membership that has not exited.
        return Arrays.stream(users).map(u -> u.getLong("boid")).collect(Collectors.toList());
    }

    public DynamicObject[] queryCommUserWorkExpByEmployeeIdAndEffectDate(Long employeeId, Date start, Date end) {
        return COMM_USER.query("comm,userstatus,roleentry", new QFilter[]{new QFilter("person", "=", employeeId), current()});
    }

    public void updateNumberByPersonId(String number, Long personId) {
        updateByPersonId("number", number, personId);
    }

    public void updateNameByPersonId(String name, Long personId) {
        updateByPersonId("name", name, personId);
    }

    private void updateByPersonId(String field, String value, Long personId) {
        // No version filter is applied, so every version of the person's member rows gets the new
        // value; only that one field is selected.
        DynamicObject[] users = COMM_USER.query(field, new QFilter[]{new QFilter("person.person.id", "=", personId)});
        Arrays.stream(users).forEach(u -> u.set(field, value));
        COMM_USER.updateDatas(users);
    }

    public DynamicObject[] queryByPersonId(String selectProperties, Long personId) {
        return COMM_USER.query(selectProperties, new QFilter[]{new QFilter("person.person.id", "=", personId), current()});
    }

    public void updateDatas(List<DynamicObject> commUsers) {
        COMM_USER.updateDatas(commUsers.toArray(new DynamicObject[0]));
    }
}
