/* Stand-in for the platform's log factory (can't be had): a Log per class name; level from system property wtes.log (DEBUG, INFO, WARN, ERROR; default WARN). */
package kd.bos.logging;

import java.util.Arrays;

public class LogFactory {
    private static final String[] LEVELS = {"DEBUG", "INFO", "WARN", "ERROR"};

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private int threshold() {
                int index = Arrays.asList(LEVELS).indexOf(System.getProperty("wtes.log", "WARN").toUpperCase());
                return index < 0 ? 2 : index;
            }

            private void write(int level, String message, Object... args) {
                if (level < threshold()) {
                    return;
                }
                StringBuilder line = new StringBuilder(LEVELS[level]).append(' ').append(name).append(" - ");
                int from = 0;
                int argIndex = 0;
                String text = String.valueOf(message);
                int at;
                while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
                    line.append(text, from, at).append(args[argIndex++]);
                    from = at + 2;
                }
                line.append(text.substring(from));
                System.err.println(line);
                if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }

            @Override
            public boolean isDebugEnabled() {
                return threshold() == 0;
            }

            @Override
            public boolean isInfoEnabled() {
                return threshold() <= 1;
            }

            @Override
            public void debug(String message, Object... args) {
                write(0, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                write(1, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write(2, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write(3, message, args);
            }
        };
    }
}
