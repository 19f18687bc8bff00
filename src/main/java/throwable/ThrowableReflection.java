package throwable;

import java.lang.reflect.Method;
import java.util.Objects;

public abstract class ThrowableReflection {


    /**
     * Stays null when this JVM has no public addSuppressed(Throwable), so callers must check
     * before invoking it.
     */
    public static final Method addSuppressedMethod;

    static {

        /* Get all public methods available on a JVM. */
        final Method[] throwableMethods = Throwable.class.getMethods();

        /* Find the method `addSuppressed(Throwable)` */
        Method found = null;
        for (Method method : throwableMethods) {
            if (Objects.equals(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Only single-parameter overloads can match.
                Object parameterType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Objects.equals(parameterType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;

        /* Look up `getSuppressed`; the result is not kept. */
        for (int i = 0; i < throwableMethods.length && !Objects.equals(throwableMethods[i].getName(), "getSuppressed"); i++) {}

    }

}
