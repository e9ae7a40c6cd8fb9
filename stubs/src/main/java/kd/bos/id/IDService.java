/* Stand-in for the platform's id service (can't be had): increasing unique long ids from one in-process counter. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class IDService {
    private static final IDService INSTANCE = new IDService();
    // far above the ids a data file uses
    private final AtomicLong next = new AtomicLong(1_000_000_000_000_000L);

    public static IDService get() {
        return INSTANCE;
    }

    public long genLongId() {
        return next.incrementAndGet();
    }

    public long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
