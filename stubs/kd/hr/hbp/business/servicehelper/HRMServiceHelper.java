/*
 * Stand-in for the HR micro-service helper: calls go to the stand-in's registry.
 */
package kd.hr.hbp.business.servicehelper;

import standin.Registry;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Registry.invoke(appId, serviceName, methodName, args);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return (T) Registry.invoke(appId, serviceName, methodName, args);
    }

    /**
     * cloudId is ignored in this stub, which routes the call only by app, service and method name,
     * unlike the platform helper, which also passes the cloud to the dispatcher.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        return Registry.invoke(appId, serviceName, methodName, args);
    }
}
