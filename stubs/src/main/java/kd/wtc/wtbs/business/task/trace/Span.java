/* Stand-in for the sibling module's trace span (can't be had): logs the infos, debug values and errors it is given under its name and task, and its duration when closed. */
package kd.wtc.wtbs.business.task.trace;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class Span implements AutoCloseable {

    private static final Log LOG = LogFactory.getLog(Span.class);

    private final String name;
    private final TaskTracer tracer;
    private final long start = System.currentTimeMillis();
    private boolean closed;

    Span(String name, TaskTracer tracer) {
        this.name = name;
        this.tracer = tracer;
    }

    public void info(String key, String value) {
        LOG.info("{} {}: {}={}", where(), name, key, value);
    }

    public void info(String key, Supplier<?> value) {
        if (LOG.isInfoEnabled()) {
            info(key, String.valueOf(value.get()));
        }
    }

    public void debug(String key, Supplier<?> value) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} {}: {}={}", where(), name, key, value.get());
        }
    }

    public void error(String key, String value) {
        LOG.error("{} {}: {}={}", where(), name, key, value);
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            LOG.info("{} {}: closed after {} ms", where(), name, System.currentTimeMillis() - start);
        }
    }

    private String where() {
        return tracer == null ? "-" : String.valueOf(tracer.getTaskDesc());
    }
}
