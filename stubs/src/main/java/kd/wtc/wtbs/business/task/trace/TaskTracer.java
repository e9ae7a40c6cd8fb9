/* Stand-in for the sibling module's task tracer (can't be had): one tracer per thread for the task being run; spans opened on that thread log under the task; wrap carries the tracer to pool threads. */
package kd.wtc.wtbs.business.task.trace;

import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TaskTracer implements AutoCloseable {

    private static final Log LOG = LogFactory.getLog(TaskTracer.class);
    private static final ThreadLocal<TaskTracer> CURRENT = new ThreadLocal<>();

    private final TaskDesc taskDesc;
    private final TaskTracer previous;

    private TaskTracer(TaskDesc taskDesc, TaskTracer previous) {
        this.taskDesc = taskDesc;
        this.previous = previous;
    }

    public static TaskTracer makeTracer(TaskDesc taskDesc) {
        TaskTracer tracer = new TaskTracer(taskDesc, CURRENT.get());
        CURRENT.set(tracer);
        LOG.info("trace start {}", taskDesc);
        return tracer;
    }

    public static Span newRootSpan() {
        TaskTracer tracer = CURRENT.get();
        return new Span(tracer == null ? "root" : "root " + tracer.taskDesc, tracer);
    }

    public static Span newSpan(String name) {
        return new Span(name, CURRENT.get());
    }

    /** Runs the callable as it is, on whatever thread, under the tracer of the thread that wrapped it. */
    public static <T> Callable<T> wrap(Callable<T> callable) {
        TaskTracer tracer = CURRENT.get();
        return () -> {
            TaskTracer before = CURRENT.get();
            CURRENT.set(tracer);
            try {
                return callable.call();
            } finally {
                if (before == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(before);
                }
            }
        };
    }

    TaskDesc getTaskDesc() {
        return taskDesc;
    }

    @Override
    public void close() {
        LOG.info("trace end {}", taskDesc);
        if (CURRENT.get() == this) {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }
}
