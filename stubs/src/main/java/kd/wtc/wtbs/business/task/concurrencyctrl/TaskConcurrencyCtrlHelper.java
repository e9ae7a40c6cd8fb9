/* Stand-in for the sibling module's task concurrency control (can't be had): reads the keys held by running tasks from entity wtbs_taskrunningkey (category, runkey, taskid, subtaskid) and returns those of the given keys another task holds. */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TaskConcurrencyCtrlHelper {

    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    private TaskConcurrencyCtrlHelper() {
    }

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /** The keys among the given ones that a task of the category other than this one is running. */
    public Set<Long> getRunningKeyList(String category, Collection<Long> keys, Long taskId, Long subTaskId) {
        Set<Long> running = new HashSet<>();
        if (keys == null || keys.isEmpty()) {
            return running;
        }
        QFilter filter = new QFilter("category", "=", category);
        filter.and("runkey", "in", new HashSet<>(keys));
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_taskrunningkey")
                .queryOriginalArray("category, runkey, taskid, subtaskid", new QFilter[] {filter});
        for (DynamicObject row : rows) {
            boolean sameTask = Objects.equals(row.getLong("taskid"), taskId) && Objects.equals(row.getLong("subtaskid"), subTaskId);
            if (!sameTask) {
                running.add(row.getLong("runkey"));
            }
        }
        return running;
    }
}
