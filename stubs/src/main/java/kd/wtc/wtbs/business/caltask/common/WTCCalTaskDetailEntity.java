/* Stand-in for the sibling module's calculation task detail (can't be had): one person's outcome in a calculation task. */
package kd.wtc.wtbs.business.caltask.common;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCCalTaskDetailEntity {

    private long attPersonId;
    private WTCTaskDetailStatus taskDetailState;

    public WTCCalTaskDetailEntity() {
    }

    public WTCCalTaskDetailEntity(long attPersonId, WTCTaskDetailStatus taskDetailState) {
        this.attPersonId = attPersonId;
        this.taskDetailState = taskDetailState;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public WTCTaskDetailStatus getTaskDetailState() {
        return taskDetailState;
    }

    public void setTaskDetailState(WTCTaskDetailStatus taskDetailState) {
        this.taskDetailState = taskDetailState;
    }

    @Override
    public String toString() {
        return "WTCCalTaskDetailEntity{attPersonId=" + attPersonId + ", state=" + taskDetailState + '}';
    }
}
