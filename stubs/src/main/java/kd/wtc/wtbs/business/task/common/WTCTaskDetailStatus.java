/* Stand-in for the sibling module's task-detail state (can't be had): how one person's calculation in a task ended. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    SUCCESS,
    FAIL
}
