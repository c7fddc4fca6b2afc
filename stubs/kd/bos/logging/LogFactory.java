/*
 * Stand-in for the platform's log factory: messages go to standard error with {} filled in; a
 * trailing throwable is printed.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String message, Object... args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
                String text = String.valueOf(message);
                int argIndex = 0;
                int pos;
                while ((pos = text.indexOf("{}")) >= 0 && args != null && argIndex < args.length) {
                    sb.append(text, 0, pos).append(args[argIndex++]);
                    text = text.substring(pos + 2);
                }
                System.err.println(sb.append(text));
                if (args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }

            // Debug messages are dropped here because the body is empty, and isDebugEnabled is
            // fixed at false; a platform log writes debug messages whenever its debug level is
            // enabled.
            public void debug(String message, Object... args) {
            }

            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            public void error(Throwable e) {
                write("ERROR", String.valueOf(e), e);
            }

            public boolean isInfoEnabled() {
                return true;
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}
