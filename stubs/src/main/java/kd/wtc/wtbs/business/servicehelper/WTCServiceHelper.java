/* Stand-in for the sibling module's remote service call (can't be had): calls the named method on the bean registered as "<app>.<service>" in the bean registry, with the given arguments. */
package kd.wtc.wtbs.business.servicehelper;

import java.lang.reflect.Method;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = WTCAppContextHelper.getBean(appId + "." + serviceName, Object.class);
        if (service == null) {
            throw new IllegalStateException("no service registered for " + appId + "." + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("call of " + appId + "." + serviceName + "." + methodName + " failed", e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on " + appId + "." + serviceName);
    }
}
