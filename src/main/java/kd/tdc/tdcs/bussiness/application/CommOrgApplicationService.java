/*
 * Acts as the application-layer entry point for committees, committee users and qualification
 * groups, and keeps no state: each method creates the domain or external service it needs and
 * mostly delegates. The logic it adds is in four places. It counts committees whose parent is also
 * in the query result, and it turns qualification-group members into system user ids through the
 * external service. It groups group members by role, and it expires committee users by writing
 * history versions and then removing them from qualification groups. When an employee leaves, quit
 * takes the quit date from the end of the employment relation.
 */
package kd.tdc.tdcs.bussiness.application;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService;
import kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgFrameService;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgDomainService;
import kd.tdc.tdcs.bussiness.domain.commorguser.enums.CommUserStatusEnum;
import kd.tdc.tdcs.bussiness.domain.commorguser.service.CommOrgUserDomainService;
import kd.tdc.tdcs.common.util.CommUtils;
import kd.tdc.tdcs.common.util.CommonUtils;

public class CommOrgApplicationService {
    /**
     * Key read from the employment-relation map in quit; when the key is absent or null, the
     * current time becomes the quit date.
     */
    private static final String END_DATE = "enddate";

    /**
     * 根据id获取委员会信息
     *
     * @param orgId
     * @return
     */
    public DynamicObject getCommOrgDO(Long orgId) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        // Behaves the same as queryOneCommOrg: both pass the id straight to
        // CommOrgDomainService.queryOne with no check of their own.
        return commOrgDomainService.queryOne(orgId);
    }

    /**
     * 获取资质组成员信息
     *
     * @param certGroupId
     * @return
     */
    public DynamicObjectCollection getCertificationGroupMember(Long certGroupId) {
        // 实例化领域类
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // 判断是否存在
        if (certGroupId != null && !certGroupId.equals(0L)){
            // A null or 0 id skips the lookup entirely and falls through to the empty collection
            // below.
            DynamicObject cert = certGroupDomainService.queryOne(certGroupId);
            if (!HRObjectUtils.isEmpty(cert)){
                // 不为空
                return cert.getDynamicObjectCollection("certcentry");
            }
        }
        // Returns an empty collection instead of null, so callers can iterate the result without a
        // null check.
        return new DynamicObjectCollection();
    }

    /**
     * 获取资质组中数据
     *
     * @param certGroupId
     * @return
     */
    public DynamicObject queryOneCertificationGroup(Long certGroupId) {
        // 实例化领域类
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // Unlike getCertificationGroupMember, the id is passed on unchecked, so a 0 or null id
        // goes straight to the domain query.
        return certGroupDomainService.queryOne(certGroupId);
    }

    /**
     * 查询一个委员会数据
     *
     * @param pkId
     * @return
     */
    public DynamicObject queryOneCommOrg(Long pkId) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryOne(pkId);
    }

    /**
     * 获取委员会数量（无上级或上级在查询结果中的委员会）
     *
     * @param id
     * @return
     */
    public int getCommOrgSize(Long id) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        int resultCount = 0;
        // Counts the committees from queryCommOrgObjs(id) that either have no parent or have at
        // least one parent inside the same result. For example, with A (no parent), B (parent A)
        // and C (parent X, not in the result), the count is 2.
        DynamicObject[] commOrgObjs = commOrgDomainService.queryCommOrgObjs(id);
        if (commOrgObjs == null || commOrgObjs.length == 0) {
            return resultCount;
        }
        // Collects every returned id into a set first, so each parent reference can be checked
        // with one lookup.
        Set<Long> commOrgIdSet = Arrays.stream(commOrgObjs).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        for (DynamicObject commOrgObj : commOrgObjs) {
            DynamicObjectCollection parentCommObjs = commOrgObj.getDynamicObjectCollection("parentcomm");
            // A committee with no parentcomm entries is counted as a root.
            if (HRCollUtil.isEmpty(parentCommObjs)) {
                resultCount++;
                continue;
            }
            for (DynamicObject parentCommObj : parentCommObjs) {
                Long parentCommId = parentCommObj.getLong("fbasedataid_id");
                // fbasedataid_id holds the id of the referenced parent committee; the break
                // ensures a committee with several matching parents is counted only once.
                if (commOrgIdSet.contains(parentCommId)) {
                    resultCount++;
                    break;
                }
            }
        }

        return resultCount;
    }

    /**
     * 更新对象
     *
     * @param dynamicObject
     */
    public void update(DynamicObject dynamicObject) {
        // 实例化领域类
        CommOrgFrameService commOrgFrameService = new CommOrgFrameService();
        commOrgFrameService.update(dynamicObject);
    }

    /**
     * 通过资质组id获取成员的用户id
     *
     * @param certGroupId
     * @return
     */
    public List<Long> getCertGroupUserById(Long certGroupId) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // 实例化领域类对象
        ExternalService externalService = new ExternalService();
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // An id of 0 returns an empty list before any query runs.
        if (certGroupId.longValue() == 0L) {
            return new ArrayList<>();
        }
        DynamicObjectCollection members = certGroupDomainService.queryCertMember(certGroupId);
        // 判断人数
        if (members.size() == 0) {
            return new ArrayList<>();
        }

        List<Long> result = new ArrayList<>(members.size());
        List<Long> employeeList = new ArrayList<>();
        List<Long> ctteeperList = new ArrayList<>();
        for (DynamicObject member : members) {
            // A member whose ctteeper.id is 0 is referenced only by person, so its person id is
            // resolved later; otherwise the committee-user id is kept for a second lookup.
            if (member.getLong("ctteeper.id") == 0L) {
                employeeList.add(member.getLong("person.id"));
            } else {
                ctteeperList.add(member.getLong("ctteeper.id"));
            }
        }
        // Loads the referenced committee users. Those with isemp "1" are backed by an employee, so
        // their person joins employeeList for external resolution; the others already carry a
        // system user in bosuser and are added directly.
        DynamicObject[] orgUsers =
                commOrgUserDomainService.queryOriginalArray("isemp,person,bosuser", new QFilter[]{new QFilter("id", "in", ctteeperList)});
        for (DynamicObject orgUser : orgUsers) {
            if ("1".equals(orgUser.getString("isemp"))) {
                employeeList.add(orgUser.getLong("person"));
            } else {
                result.add(orgUser.getLong("bosuser"));
            }
        }

        Map<String, List<Long>> params = new HashMap<>();
        params.put("employee", employeeList);
        // All employee ids are resolved in one external call under the key "employee"; each value
        // in the result is a map whose "user" entry is the system user id.
        Map<Long, Object> dataResult = externalService.queryBosUserBy(params);
        if (dataResult == null) {
            // When the external call returns null, only the users taken directly from bosuser are
            // returned.
            return result;
        }
        // The result lists non-employee committee users first, then resolved employees in the
        // map's iteration order; duplicates are not removed.
        for (Object values : dataResult.values()) {
            result.add((Long) ((Map) values).get("user"));
        }
        return result;
    }

    /**
     * 获取资质组中成员
     *
     * @param certGroupId
     * @return
     */
    public List<Map<String, Object>> getCertGroupRoleMember(Long certGroupId) {
        // 实例化领域类
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // Builds one map per distinct role across all members, holding id, name, number and a
        // "user" list. A null or 0 id, or a missing group, gives an empty list.
        List<Map<String, Object>> roleMember = new ArrayList<>();
        // 判断是否存在
        if (certGroupId != null && !certGroupId.equals(0L)){
            DynamicObject cert = certGroupDomainService.queryOne(certGroupId);
            // 判断是否存在
            if (!HRObjectUtils.isEmpty(cert)){
                DynamicObjectCollection members = cert.getDynamicObjectCollection("certcentry");
                // roleIds is kept parallel to roleMember: the id at index i belongs to the map at
                // index i. setRoleMember relies on this to find an existing role.
                List<String> roleIds = new ArrayList<>();
                for (DynamicObject member : members) {
                    DynamicObjectCollection roleCollection = member.getDynamicObjectCollection("certmbrrole");
                    // A member with several roles is added to the user list of each of them.
                    setRoleMember(roleIds, roleMember, member, roleCollection);
                }
            }
        }
        return roleMember;
    }

    /**
     * 设置角色和成员信息
     *
     * @param roleIds
     * @param roleMember
     * @param member
     * @param roleCollection
     */
    private void setRoleMember(List<String> roleIds, List<Map<String, Object>> roleMember, DynamicObject member,
        DynamicObjectCollection roleCollection) {
        // Example: M1 with roles [R1] and M2 with roles [R1, R2] give [R1 with users M1 and M2, R2
        // with user M2], in the order the roles first appear.
        for (DynamicObject role : roleCollection) {
            int index = roleIds.indexOf(role.getString("fbasedataid.id"));
            if (index != -1) {
                Map<String, Object> roleMap = roleMember.get(index);
                // The list returned by castListMap is written back under "user", and the map is
                // set again at the same index. This keeps the appended user whether or not the
                // cast returns a new list.
                List<Map<String, Object>> userMaps = CommonUtils.castListMap(roleMap.get("user"), String.class);
                buildUserMap(member, userMaps);
                roleMap.put("user", userMaps);
                roleMember.set(index, roleMap);
            } else {
                // A role seen for the first time gets a new map. Its id is appended to roleIds
                // after the map is added to roleMember, so the two indexes stay aligned.
                Map<String, Object> map = new HashMap<>(16);
                map.put("id", role.getString("fbasedataid.id"));
                map.put("name", role.getString("fbasedataid.name"));
                map.put("number", role.getString("fbasedataid.number"));
                List<Map<String, Object>> userMaps = new ArrayList<>();
                buildUserMap(member, userMaps);
                map.put("user", userMaps);
                roleMember.add(map);
                roleIds.add(role.getString("fbasedataid.id"));
            }
        }
    }

    /**
     * 构建用户信息
     *
     * @param member
     * @param userMaps
     */
    private void buildUserMap(DynamicObject member, List<Map<String, Object>> userMaps) {
        // Each user entry records source, person id and committee-user id; ctteeper is 0 for
        // members referenced only by person.
        Map<String, Object> user = new HashMap<>(16);
        user.put("source", member.getString("source"));
        user.put("person", member.getLong("person.id"));
        user.put("ctteeper", member.getLong("ctteeper.id"));
        userMaps.add(user);
    }

    /**
     * 获取委员会成员
     *
     * @param commOrgId
     * @return
     */
    public Map<String, List<Long>> getCommOrgMember(Long commOrgId) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // 创建一个结果列表
        Map<String, List<Long>> resultMap = new HashMap<>(16);

        // 判断是否存在
        if (commOrgId != null && !commOrgId.equals(0L)){
            // Only the current version of each committee user in this committee is read
            // (iscurrentversion "1"), and only id and isemp are loaded.
            QFilter commOrgIdFilter = new QFilter("comm", QCP.equals, commOrgId);
            QFilter hisVersionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
            // 查询过滤条件
            QFilter[] filters = new QFilter[]{commOrgIdFilter, hisVersionFilter};
            DynamicObject[] commOrgUserObjArr = commOrgUserDomainService.query("id,isemp", filters);
            if (commOrgUserObjArr == null || commOrgUserObjArr.length == 0) {
                return resultMap;
            }
            for (DynamicObject object : commOrgUserObjArr) {
                String isEmp = object.getString("isemp");
                // Users with isemp "0" go under the key "noEMp" and those with "1" go under "emp";
                // any other value is dropped. A key is absent when no user of that kind exists,
                // and a null or 0 committee id gives an empty map.
                if ("0".equals(isEmp)) {
                    CommUtils.setListMap("noEMp", object.getLong("id"), resultMap);
                } else if ("1".equals(isEmp)) {
                    CommUtils.setListMap("emp", object.getLong("id"), resultMap);
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询父委员会岗位数据
     *
     * @param parentCommIdList
     * @return
     */
    public DynamicObject[] queryParentCommOrgJobData(List<Long> parentCommIdList) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryParentCommOrgJobData(parentCommIdList);
    }


    /**
     * 查询委员会数据
     *
     * @param selectProperties
     * @param ids
     * @return
     */
    public DynamicObject[] queryCommOrgDataByPkId(String selectProperties, List<Long> ids) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryCommOrgDataByPkId(selectProperties, ids);
    }

    /**
     * 通过岗位查询委员架构数据
     *
     * @param commFrameIdSet
     * @return
     */
    public DynamicObject[] queryCommFramJobData(Set<Long> commFrameIdSet) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryCommFramJobData(commFrameIdSet);
    }

    /**
     * 查询所有的委员会架构数据
     *
     * @param bizObjName
     * @return
     */
    public DynamicObject[] queryAllCommFrame(String bizObjName) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryAllCommFrame(bizObjName);
    }

    /**
     * 查询一个委员组数据
     *
     * @param frameId
     * @return
     */
    public DynamicObject queryOneCommFrame(Long frameId) {
        // 实例化领域类
        CommOrgDomainService commOrgDomainService = new CommOrgDomainService();
        return commOrgDomainService.queryOneCommFrame(frameId);
    }

    /**
     * 通过id获取
     *
     * @param id
     * @return
     */
    public DynamicObject[] getCommFrameById(Object id) {
        // 实例化领域类
        CommOrgFrameService commOrgFrameService = new CommOrgFrameService();
        // The id is typed as Object and passed unchanged to the frame service.
        return commOrgFrameService.getCommFrameById(id);
    }


    /**
     * 通过领域层更新委员组中的数量
     *
     * @param pkId
     * @param dynamicObject
     */
    public void updateCommOrgSize(Long pkId, DynamicObject dynamicObject) {
        // Recounts with getCommOrgSize, then writes "total" onto the given object before saving it
        // through update, so the caller's object is changed too.
        int count = getCommOrgSize(pkId);
        dynamicObject.set("total", count);
        update(dynamicObject);
    }

    /**
     * 获取委员会成员数量
     *
     * @param id
     * @return
     */
    public int getCommOrgUserSize(Long id) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        return commOrgUserDomainService.getCommOrgUserSize(id);
    }

    /**
     * 批量获取委员会成员数量
     *
     * @param ids
     * @return
     */
    public Map<Long, Integer> getCommOrgUserSizes(List<Long> ids) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        Map<Long, Integer> resultMap = new HashMap<>(8);
        // Each returned row stands for one committee user, so grouping by "comm" gives the user
        // count per committee. For example, rows with comm 1, 1 and 2 give {1=2, 2=1}; committees
        // with no rows are absent rather than mapped to 0.
        DynamicObject[] commOrgUsers = commOrgUserDomainService.getCommOrgUserSizes(ids);
        if (commOrgUsers == null || commOrgUsers.length == 0) {
            return resultMap;
        }
        Map<Long, List<DynamicObject>> map =
                Arrays.stream(commOrgUsers).collect(Collectors.groupingBy(k -> k.getLong("comm")));
        for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue().size());
        }
        return resultMap;
    }

    /**
     * 获取人员委员会工作经历
     *
     * @param personId
     * @return
     */
    public List<Map<String, Object>> getPersonCommWorkRecord(Long personId) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        List<Map<String, Object>> allRecord = new ArrayList<>(8);
        // A null or 0 person returns an empty list before any query runs.
        if (personId == null || personId == 0) {
            return allRecord;
        }
        // 查询人员工作经历
        DynamicObject[] dynamicObjects = commOrgUserDomainService.getPersonCommWorkRecord(personId);
        for (DynamicObject recordObj : dynamicObjects) {
            Map<String, Object> recordMap = new HashMap<>(8);
            recordMap.put("userStatus", recordObj.getString("userstatus"));
            // When the record has no committee reference, commId and commName are left out of its
            // map, while userStatus and roleEntry are always present.
            if (recordObj.getDynamicObject("comm") != null) {
                String commId = recordObj.getDynamicObject("comm").getString("id");
                String commName = recordObj.getDynamicObject("comm").getString("name");
                recordMap.put("commId", commId);
                recordMap.put("commName", commName);
            }
            DynamicObjectCollection roleObjList = recordObj.getDynamicObjectCollection("roleentry");
            List<Map<String, Object>> roleMapList = new ArrayList<>(4);
            for (DynamicObject roleObj : roleObjList) {
                Map<String, Object> roleMap = new HashMap<>(4);
                String roleName = roleObj.getDynamicObject("commrole").getString("name");
                // Role effect and expiry dates are copied as stored and may be null.
                Date effDate = roleObj.getDate("roleeffectdate");
                Date expireDate = roleObj.getDate("roleexpiredate");
                roleMap.put("roleName", roleName);
                roleMap.put("effectDate", effDate);
                roleMap.put("expireDate", expireDate);
                roleMapList.add(roleMap);
            }
            recordMap.put("roleEntry", roleMapList);
            allRecord.add(recordMap);
        }
        return allRecord;
    }


    /**
     * 获取生效状态的委员会成员代码逻辑获取需要的成员
     *
     * @param effectDate
     * @return
     */
    public DynamicObject[] getNeedEffectCommUser(Date effectDate) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        return commOrgUserDomainService.getNeedEffectCommUser(effectDate);
    }

    /**
     * 获取过期状态的委员会成员代码逻辑获取需要的成员
     *
     * @param expireDate
     * @return
     */
    public DynamicObject[] getNeedExpireCommUser(Date expireDate) {
        // 实例化领域类
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        return commOrgUserDomainService.getNeedExpireCommUser(expireDate);
    }

    /**
     * 处理过期的委员会成员
     *
     * @param currentDate
     * @param commUsers
     */
    public void commUserStatusExit(Date currentDate, DynamicObject[] commUsers) {
        // 实例化委员会领域服务对象
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // 实例化资质组领域服务对象
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        // Runs in two passes. dealHasExpireUser picks the users to exit and fills both lists; then
        // their business ids are grouped by committee. The history versions are saved before the
        // qualification-group quit runs.
        List<DynamicObject> needExpireCommUserList = new ArrayList<>(commUsers.length);
        // 历史版本参数
        List<HisVersionParamBo> hisVersionParamList = new ArrayList<>(commUsers.length);
        for (DynamicObject needExpireCommUser : commUsers) {
            this.dealHasExpireUser(needExpireCommUser, currentDate, needExpireCommUserList, hisVersionParamList);
        }
        // When no user is due to exit, nothing is saved and no group membership changes.
        if (CollectionUtils.isEmpty(hisVersionParamList)) {
            return;
        }
        // 资质组成员存储
        Map<Long, List<Long>> certmemberMap = new HashMap<>(commUsers.length);
        // 遍历处理
        for (DynamicObject expireCommUser : needExpireCommUserList) {
            // Groups each exiting user's boid under its committee id; for example, (comm 10, boid
            // 1), (10, 2) and (20, 3) give {10=[1, 2], 20=[3]}.
            Long commId = expireCommUser.getDynamicObject("comm").getLong("id");
            Long certMemberId = expireCommUser.getLong("boid");
            if (certmemberMap.get(commId) == null) {
                certmemberMap.put(commId, Lists.newArrayList(certMemberId));
            } else {
                certmemberMap.get(commId).add(certMemberId);
            }
        }
        commOrgUserDomainService.saveComUserHisVersion(hisVersionParamList, "tdcs_commorguser");
        // 处理资质组成员中退委
        certGroupDomainService.quit(certmemberMap);
    }

    /**
     * 处理已经过期的委员会成员
     *
     * @param userObj
     * @param currentDate
     * @param commMembers
     * @param hisVersionParamList
     */
    private void dealHasExpireUser(DynamicObject userObj, Date currentDate, List<DynamicObject> commMembers,
        List<HisVersionParamBo> hisVersionParamList) {
        Date quitDate = userObj.getDate("quitdate");
        DynamicObjectCollection roleCollection = userObj.getDynamicObjectCollection("roleentry");
        // 判断这个委员会成员是否离开日期在当前日期之前
        if (quitDate != null && quitDate.compareTo(currentDate) <= 0) {
            hisVersionParamList.add(this.setCommUserHisBo(userObj, currentDate, quitDate));
            for (DynamicObject roleObj : roleCollection) {
                // 获取委员会成员角色
                Date roleExpireDate = roleObj.getDate("roleexpiredate");
                if (roleExpireDate == null || roleExpireDate.compareTo(currentDate) > 0) {
                    // 给其一个成员一个过期日期
                    roleObj.set("roleexpiredate", quitDate);
                }
            }
            commMembers.add(userObj);
            return;
        }
        // Rule two, used when no quit date is due. Only roles that have an expiry date are kept,
        // sorted ascending, so the last one holds the latest expiry.
        List<DynamicObject> sortedRoleObjs =
                roleCollection.stream().filter(r -> r.getDate("roleexpiredate") != null).sorted(Comparator.comparing( r -> r.getDate("roleexpiredate"))).collect(Collectors.toList());
        if (sortedRoleObjs.size() > 0) {
            Date maxExpireDate = sortedRoleObjs.get(sortedRoleObjs.size() - 1).getDate("roleexpiredate");
            // The user exits only when every role has an expiry date and the latest is on or
            // before the current date; that latest date becomes the quit date. A user with no
            // roles, or with any open-ended role, stays active.
            if (sortedRoleObjs.size() == roleCollection.size() && maxExpireDate.compareTo(currentDate) <= 0) {
                hisVersionParamList.add(this.setCommUserHisBo(userObj, currentDate, maxExpireDate));
                commMembers.add(userObj);
            }
        }
    }

    /**
     * Changes the user object in place: status becomes exit, the quit date is set, the data status
     * becomes temporary, brled and modifytime take the current date, and modifier becomes the
     * current user. The same object is then wrapped in a history parameter for tdcs_commorguser.
     */
    public HisVersionParamBo setCommUserHisBo(DynamicObject userObj, Date currentDate, Date quitDate) {
        HisVersionParamBo bo = new HisVersionParamBo();
        userObj.set("userstatus", CommUserStatusEnum.EXIT.getNumber());
        userObj.set("quitdate", quitDate);
        userObj.set("datastatus", EnumHisDataVersionStatus.TEMP.getStatus());
        userObj.set("brled", currentDate);
        userObj.set("modifytime", currentDate);
        userObj.set("modifier", RequestContext.get().getCurrUserId());
        bo.setEntityNumber("tdcs_commorguser");
        bo.setHisDyns(new DynamicObject[]{userObj});
        return bo;
    }

    /**
     * Gathers the inputs for the domain quit: the employee's system user id, which is 0 when it
     * cannot be resolved, and a quit date. The domain quit returns ids that
     * CommUserApplicationService passes on to the qualification-group quit.
     */
    public List<Long> quit(Long employeeId) {
        // 实例化领域层对象
        CommOrgUserDomainService commOrgUserDomainService = new CommOrgUserDomainService();
        // 实例化外部实体
        ExternalService externalService = new ExternalService();
        // 员工集合
        Map<String, List<Long>> idMaps = new HashMap<>(8);
        List<Long> idList = Lists.newArrayList(employeeId);
        idMaps.put("employee", idList);
        // 查询bos用户
        Map<Long, Object> bosUserMap = externalService.queryBosUserBy(idMaps);
        Long bosUserId = 0L;
        if (!CollectionUtils.isEmpty(bosUserMap)) {
            // 获取用户信息
            Map empMap = (Map) bosUserMap.get(employeeId);
            if (!CollectionUtils.isEmpty(empMap)) {
                bosUserId = (Long) empMap.get("user");
            }
        }
        // 获取雇佣关系
        Map<String, Object> empentrel = externalService.getEmpentrel(employeeId);
        // Defaults to now; the end date of the employment relation replaces it only when present.
        Date quitDate = new Date();
        if (empentrel != null && empentrel.get(END_DATE) != null) {
            quitDate = (Date) empentrel.get(END_DATE);
        }
        return commOrgUserDomainService.quit(employeeId, bosUserId, quitDate);
    }

    /**
     * 通过人员ID查询资质组成员
     * @param selectProperties
     * @param personId
     * @return
     */
    public DynamicObject[] queryCertMemberByPersonId(String selectProperties, Long personId) {
        // 实例化领域服务对象
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        CommUserApplicationService commUserApplicationService = new CommUserApplicationService();
        // 查询员工对应的委员会成员
        DynamicObject[] commOrgUserArr = commUserApplicationService.queryByPersonId("id", personId);
        List<Long> commOrgUserIds = Arrays.stream(commOrgUserArr).map(p -> p.getLong("id")).collect(Collectors.toList());
        return certGroupDomainService.queryByCtteeperId(selectProperties, commOrgUserIds);
    }

    /**
     * 通过过滤器查询资质组实体
     * @param selectProperties
     * @param filters
     * @return
     */
    public DynamicObject[] queryCerGroupByAnyFilter(String selectProperties, List<QFilter> filters) {
        // 实例化领域服务对象
        CertGroupDomainService certGroupDomainService = new CertGroupDomainService();
        return certGroupDomainService.queryCerGroupByAnyFilter(selectProperties, filters);
    }

}
