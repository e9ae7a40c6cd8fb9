/*
 * Holds the fixed parameters of one calculation sub-task built from a set of attendance file rows.
 * These are a version made from a prefix and the current time, the task id, the date range, the
 * plan id and three id lists derived from the rows. Subclasses add the request interface of their
 * engine and map planId() onto it.
 */
package kd.wtc.wtes.example;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/** 任务执行器分发给计算节点的子任务: 版本、日期范围、核算方案和所给考勤档案的人员与档案 */
abstract class ExampleRequest implements DisRequest {
    private final String version;
    private final long taskId;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final long planId;
    /**
     * createTime is fixed when the object is built, and the dispatch time starts equal to it until
     * setSubTaskDispatchedTime replaces it.
     */
    private final LocalDateTime createTime = LocalDateTime.now();
    private LocalDateTime subTaskDispatchedTime = createTime;
    private final List<Long> attPersonIds;
    private final List<Long> attFileIds;
    private final List<Long> attFileBoids;

    ExampleRequest(String versionPrefix, long taskId, LocalDate startDate, LocalDate endDate, long planId,
            DynamicObject[] attFiles) {
        // With prefix EX and a clock reading of 123 the version is EX123, so two requests built in
        // the same millisecond with the same prefix share a version.
        this.version = versionPrefix + System.currentTimeMillis();
        this.taskId = taskId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.planId = planId;
        // Person ids and business ids drop duplicates and keep first-seen order, while row ids
        // keep one entry per row. Two rows for one person therefore give one person id but two
        // file ids.
        this.attPersonIds = Arrays.stream(attFiles).map(file -> file.getLong("attperson.id")).distinct().collect(Collectors.toList());
        this.attFileIds = Arrays.stream(attFiles).map(file -> file.getLong("id")).collect(Collectors.toList());
        this.attFileBoids = Arrays.stream(attFiles).map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public long getTaskId() {
        return taskId;
    }

    @Override
    public int getShardingIndex() {
        // Every request reports shard 0, as a single unsplit sub-task.
        return 0;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @Override
    public List<Long> getAttFileIds() {
        return attFileIds;
    }

    @Override
    public List<Long> getAttFileBoids() {
        return attFileBoids;
    }

    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return subTaskDispatchedTime;
    }

    @Override
    public void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime) {
        this.subTaskDispatchedTime = subTaskDispatchedTime;
    }

    long planId() {
        return planId;
    }

    public boolean isTest() {
        return false;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }
}
