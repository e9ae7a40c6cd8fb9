/*
 * Describes one dispatched calculation task or sub-task: version, ids, shard index, date range and
 * target persons and files, plus a settable dispatch time.
 */
package kd.wtc.wtes.business.task.strategy.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

/**
 * 分发到计算节点的(子)任务请求: 任务标识、版本、日期范围和计算对象
 */
public interface DisRequest {
    String getVersion();

    long getTaskId();

    /**
     * Implementations that do not override this report 0.
     */
    default long getSubTaskId() {
        return 0L;
    }

    int getShardingIndex();

    LocalDate getStartDate();

    LocalDate getEndDate();

    List<Long> getAttPersonIds();

    List<Long> getAttFileIds();

    default List<Long> getAttFileBoids() {
        return Collections.emptyList();
    }

    LocalDateTime getSubTaskDispatchedTime();

    void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime);
}
