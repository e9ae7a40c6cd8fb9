/*
 * One daily calculation request: its subjects with their dates, the plan, a test flag and creation
 * details, on top of DisRequest.
 */
package kd.wtc.wtes.business.core;

import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * 一次日计算任务的请求: 计算对象(考勤档案/人员)、日期范围、核算方案和版本
 */
public interface TieRequest extends DisRequest {
    /** 核算方案(业务id) */
    long getPlanId();

    /**
     * When true, the engine skips cleaning earlier results before it runs.
     */
    boolean isTest();

    LocalDateTime getCreateTime();

    /**
     * Gives 0 unless an implementation supplies the creating user.
     */
    default long getCreateUserId() {
        return 0L;
    }

    /** 计算对象(档案+日期范围) */
    List<AttPlainSubject> getAttPlainSubjects();
}
