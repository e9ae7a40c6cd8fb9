/*
 * Receiver for engine messages and per-line outcomes. The engine reports messages through alarm
 * and each subject's end through errorOneLine or finishOneLine; getResult returns the accumulated
 * per-person entries.
 */
package kd.wtc.wtes.business.core.exporter;

import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMessage;

/**
 * 计算结果导出器: 接收引擎的消息和每条流水线(每个人)的结果
 */
public interface ITieExporter {
    void alarm(TieMessage message);

    void errorOneLine(AttSubject attSubject);

    void finishOneLine(AttSubject attSubject);

    /** 每个人的计算结果 */
    List<WTCCalTaskDetailEntity> getResult();
}
