/* Stand-in for the platform's distributed lock (can't be had): an in-process reentrant lock per key name. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private final String description;
    private boolean held;

    private DLock(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public static DLock create(String key, String description) {
        return new DLock(key, description);
    }

    /** Who holds the lock on key, or null. */
    public static String getLockInfo(String key) {
        return HOLDERS.get(key);
    }

    /** Waits at most timeoutMillis for the lock. */
    public boolean tryLock(int timeoutMillis) {
        try {
            held = LOCKS.computeIfAbsent(key, k -> new ReentrantLock()).tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            held = false;
        }
        if (held) {
            HOLDERS.put(key, description + " thread=" + Thread.currentThread().getName());
        }
        return held;
    }

    public void unlock() {
        if (held) {
            held = false;
            ReentrantLock lock = LOCKS.get(key);
            if (lock.getHoldCount() == 1) {
                HOLDERS.remove(key);
            }
            lock.unlock();
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
