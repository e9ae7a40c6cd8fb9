/* Stand-in for the sibling module's task description (can't be had): names the traced task (category, version, task, sub-task, detail, shard, user). */
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {

    private final String category;
    private final String version;
    private final long taskId;
    private final long subTaskId;
    private final long detailId;
    private final int shardingIndex;
    private final long userId;

    public TaskDesc(String category, String version, long taskId, long subTaskId, long detailId, int shardingIndex, long userId) {
        this.category = category;
        this.version = version;
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.detailId = detailId;
        this.shardingIndex = shardingIndex;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return category + "[version=" + version + ", task=" + taskId + ", subTask=" + subTaskId + ", detail=" + detailId
                + ", shard=" + shardingIndex + ", user=" + userId + "]";
    }
}
