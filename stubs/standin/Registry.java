/*
 * Stand-in for the platform's service dispatch: application number -> lookup from service name to
 * object. The host registers the module's ServiceFactory under "tdcs"; an application with
 * nothing registered is served by its replacement classes standin.<app>.<ServiceName> when they
 * exist, else the call throws as an unreachable server does. The method is found by name and
 * argument count and called by reflection.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;

public final class Registry {

    private static final Map<String, Function<String, Object>> APPS = new ConcurrentHashMap<>();

    private Registry() {
    }

    public static void register(String app, Function<String, Object> lookup) {
        APPS.put(app, lookup);
    }

    public static void clear() {
        APPS.clear();
    }

    public static Object lookup(String app, String service) {
        Function<String, Object> lookup = APPS.get(app);
        if (lookup != null) {
            return lookup.apply(service);
        }
        try {
            return Class.forName("standin." + app + "." + service).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("service " + app + "/" + service + " is unreachable", e);
        }
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Object target = lookup(app, service);
        Object[] params = args == null ? new Object[0] : args;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == params.length && accepts(m, params)) {
                try {
                    return m.invoke(target, params);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(cause.getMessage(), cause);
                } catch (IllegalAccessException e) {
                    throw new KDException(e.getMessage(), e);
                }
            }
        }
        throw new KDException("no method " + method + " with " + params.length + " arguments on " + app + "/" + service);
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
