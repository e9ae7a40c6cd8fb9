/* Stand-in for the platform's instance info (can't be had): the id of this process. */
package kd.bos.instance;

import java.lang.management.ManagementFactory;

public class Instance {
    private static final String ID = ManagementFactory.getRuntimeMXBean().getName();

    private Instance() {
    }

    public static String getInstanceId() {
        return ID;
    }
}
