/*
 * Stand-in for the platform's micro-service dispatcher: calls go to the stand-in's registry.
 */
package kd.bos.servicehelper;

import standin.Registry;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Registry.invoke(appId, serviceName, methodName, args);
    }
}
