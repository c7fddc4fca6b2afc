/*
 * Keeps a fixed registry from lookup names to fully qualified class names and builds service
 * objects from it by reflection. getService(String) looks up the name, loads the class with
 * Class.forName and calls its no-argument constructor. getService(Class) does the same, using the
 * class's simple name as the key. getServiceNoNeedRegister skips the registry and instantiates the
 * given class directly. No instance is cached, so every call returns a new object and nothing held
 * in a service's fields is shared between callers.
 */
package kd.tdc.tdcs.bussiness;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 服务工厂
 */
public class ServiceFactory {

    /**
     * Filled only by the static block below and never changed afterwards. A second put with the
     * same key would silently replace the earlier class name. Values are plain strings, so a
     * misspelt class name only fails when that key is first requested, not at startup.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap(16);

    static {
        // For getService(Class) to work, each key must equal the simple name of the class a caller
        // passes. Renaming a service class without updating its key here breaks that lookup at
        // runtime.
        SERVICE_MAP.put("BosLogService", "kd.tdc.tdcs.bussiness.application.external.BosLogService");
        SERVICE_MAP.put("ExternalService", "kd.tdc.tdcs.bussiness.application.external.ExternalService");
        SERVICE_MAP.put("CommOrgApplicationService", "kd.tdc.tdcs.bussiness.application.CommOrgApplicationService");
        SERVICE_MAP.put("HbjmJobApplicationService", "kd.tdc.tdcs.bussiness.application.external.HbjmJobApplicationService");
        SERVICE_MAP.put("CommOrgFrameApplicationService", "kd.tdc.tdcs.bussiness.application.CommFrameApplicationService");
        SERVICE_MAP.put("TenureApplicationService", "kd.tdc.tdcs.bussiness.application.TenureApplicationService");
        SERVICE_MAP.put("CertGroupApplicationService", "kd.tdc.tdcs.bussiness.application.CertGroupApplicationService");
        SERVICE_MAP.put("CerProcessRecordApplicationService", "kd.tdc.tdcs.bussiness.application.CerProcessRecordApplicationService");
        SERVICE_MAP.put("CommUserApplicationService", "kd.tdc.tdcs.bussiness.application.CommUserApplicationService");
        SERVICE_MAP.put("CommFrameApplicationService", "kd.tdc.tdcs.bussiness.application.CommFrameApplicationService");
        SERVICE_MAP.put("TalentFileApplicationService", "kd.tdc.tdcs.bussiness.application.TalentFileApplicationService");
        SERVICE_MAP.put("JobGradeAssessApplicationService", "kd.tdc.tdcs.bussiness.application.JobGradeAssessApplicationService");
        SERVICE_MAP.put("TalentPoolApplicationService", "kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService");
        SERVICE_MAP.put("ReviewResultApplicationService", "kd.tdc.tdcs.bussiness.application.ReviewResultApplicationService");
        SERVICE_MAP.put("BizObjApplycationService", "kd.tdc.tdcs.bussiness.application.BizObjApplycationService");
        SERVICE_MAP.put("CommCfgParamApplicationService", "kd.tdc.tdcs.bussiness.application.CommCfgParamApplicationService");
        SERVICE_MAP.put("PerformanceApplicationService", "kd.tdc.tdcs.bussiness.application.PerformanceApplicationService");
        SERVICE_MAP.put("SucpTypeApplicationService", "kd.tdc.tdcs.bussiness.application.SucpTypeApplicationService");
        SERVICE_MAP.put("SucpReadyApplicationService", "kd.tdc.tdcs.bussiness.application.SucpReadyApplicationService");
        SERVICE_MAP.put("SucpEchelonApplicationService", "kd.tdc.tdcs.bussiness.application.SucpEchelonApplicationService");
        SERVICE_MAP.put("SucpTargetApplicationService", "kd.tdc.tdcs.bussiness.application.SucpTargetApplicationService");

        // Here the key differs from the class it names: a lookup with the simple name
        // ICommOrgUserService returns a CommOrgUserServiceImpl instance. ILogService below works
        // the same way and points at a class outside this module.
        SERVICE_MAP.put("ICommOrgUserService", "kd.tdc.tdcs.bussiness.service.domain.service.impl.CommOrgUserServiceImpl");
        SERVICE_MAP.put("CommOrgDomainService", "kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgDomainService");
        SERVICE_MAP.put("CommOrgUserDomainService", "kd.tdc.tdcs.bussiness.domain.commorguser.service.CommOrgUserDomainService");
        SERVICE_MAP.put("CertGroupDomainService", "kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService");
        SERVICE_MAP.put("CommOrgJobService", "kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgJobService");
        SERVICE_MAP.put("TenureDomainService", "kd.tdc.tdcs.bussiness.domain.tenure.service.TenureDomainService");
        SERVICE_MAP.put("OutRepRecordDomainService", "kd.tdc.tdcs.bussiness.domain.tenure.service.OutRepRecordDomainService");
        SERVICE_MAP.put("CerProcessRecordDomainService", "kd.tdc.tdcs.bussiness.domain.cerprocess.CerProcessRecordDomainService");
        SERVICE_MAP.put("CoordinationMsgDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationMsgDomainService");
        SERVICE_MAP.put("CoordinationTaskDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService");
        SERVICE_MAP.put("CoordSubscriberDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordSubscriberDomainService");
        SERVICE_MAP.put("CoordTaskLogDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordTaskLogDomainService");
        SERVICE_MAP.put("CoordinationValidatorDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationValidatorDomainService");
        SERVICE_MAP.put("CoordPublisherDomainService", "kd.tdc.tdcs.bussiness.domain.coordination.service.CoordPublisherDomainService");
        // Placement in the map has no effect on lookup, so this application-layer entry behaves
        // the same as those in the first block.
        SERVICE_MAP.put("CoordinationApplicationService", "kd.tdc.tdcs.bussiness.application.CoordinationApplicationService");
        SERVICE_MAP.put("TalentFileDomainService", "kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileDomainService");
        SERVICE_MAP.put("ReviewResultDomainService", "kd.tdc.tdcs.bussiness.domain.reviewresult.ReviewResultDomainService");
        SERVICE_MAP.put("HrpiService", "kd.tdc.tdcs.bussiness.application.external.HrpiService");
        SERVICE_MAP.put("HaosService", "kd.tdc.tdcs.bussiness.application.external.HaosService");
        SERVICE_MAP.put("ReserveTalentDomainService", "kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent.ReserveTalentDomainService");
        SERVICE_MAP.put("TalentPoolDomainService", "kd.tdc.tdcs.bussiness.domain.talentpool.pool.TalentPoolDomainService");
        SERVICE_MAP.put("JobGradeDomainService", "kd.tdc.tdcs.bussiness.domain.jobgrade.JobGradeDomainService");
        SERVICE_MAP.put("CommCfgParamDomainService", "kd.tdc.tdcs.bussiness.domain.cfgparam.CommCfgParamDomainService");
        SERVICE_MAP.put("PerformanceDomainService", "kd.tdc.tdcs.bussiness.domain.performance.PerformanceDomainService");
        SERVICE_MAP.put("SucpTypeDomainService", "kd.tdc.tdcs.bussiness.domain.sucp.SucpTypeDomainService");
        SERVICE_MAP.put("ReadyDomainService", "kd.tdc.tdcs.bussiness.domain.sucp.ReadyDomainService");
        SERVICE_MAP.put("EchelonDomainService", "kd.tdc.tdcs.bussiness.domain.sucp.EchelonDomainService");
        SERVICE_MAP.put("SucpTargetDomainService", "kd.tdc.tdcs.bussiness.domain.sucp.SucpTargetDomainService");
        SERVICE_MAP.put("CommOrgFrameService", "kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgFrameService");
        SERVICE_MAP.put("BizObjDomainService", "kd.tdc.tdcs.bussiness.domain.meta.BizObjDomainService");
        SERVICE_MAP.put("ILogService", "kd.bos.log.service.LogServiceImpl");

        // Form-layer services are registered the same way; they too are created fresh on every
        // lookup.
        SERVICE_MAP.put("FormCommonService", "kd.tdc.tdcs.bussiness.formservice.FormCommonService");
        SERVICE_MAP.put("CommOrgService", "kd.tdc.tdcs.bussiness.formservice.comm.CommOrgService");

    }

    /**
     * 按类的简单名称获取已注册的服务实例.
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used, so two classes with the same simple name in different
        // packages resolve to the same entry. The cast is unchecked: if the registered class is
        // not a T, the ClassCastException surfaces where the caller stores the result, not here.
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * 获取无需注册到servicefactory的实例
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T getServiceNoNeedRegister(Class<T> clazz) {
        // The class needs an accessible no-argument constructor. An abstract class, an interface
        // or a throwing constructor ends in the catch below.
        String className = clazz.getName();
        try {
            Class clz = Class.forName(className);
            return (T) clz.newInstance();
        } catch (Exception exp) {
            // Every reflective failure is rethrown unchecked, reusing the cause's message and
            // keeping the cause attached.
            throw new RuntimeException(exp.getMessage(), exp);
        }
    }

    /**
     * Two failure paths produce the same localized message (resource key ServiceFactory_0): an
     * unregistered name, and a registered name whose class cannot be loaded or constructed. Only
     * the second carries a cause, which is how the two can be told apart.
     */
    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // Example: getService("Unknown") finds no entry and throws at once, without attempting to
        // load anything.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("未找到%s对应的服务实现。", "ServiceFactory_0", "tdc-tdcs-business"),
                serviceName));
        }

        try {
            Class clz = Class.forName(className);
            // A new instance is constructed on every call, even when the same name is requested
            // repeatedly.
            return clz.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("未找到%s对应的服务实现。", "ServiceFactory_0", "tdc-tdcs-business"),
                serviceName), exp);
        }
    }
}
