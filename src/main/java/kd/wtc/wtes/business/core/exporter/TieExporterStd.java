/*
 * Collects messages and per-person outcome entries in synchronized lists so that lines on several
 * threads can report at the same time. Each outcome call appends one entry with the person id and
 * a FAIL or SUCCESS status.
 */
package kd.wtc.wtes.business.core.exporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtes.business.core.TieMessage;

/**
 * 导出器: 收集引擎的消息, 每条流水线结束时记下该人的计算结果
 */
public class TieExporterStd implements ITieExporter {
    /**
     * Synchronized wrappers make each single add safe across threads; the getters return copies.
     */
    private final List<TieMessage> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<WTCCalTaskDetailEntity> result = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void alarm(TieMessage message) {
        messages.add(message);
    }

    @Override
    public void errorOneLine(AttSubject attSubject) {
        // No de-duplication: reporting both outcomes for one subject produces two entries.
        result.add(new WTCCalTaskDetailEntity(attSubject.getAttPersonId(), WTCTaskDetailStatus.FAIL));
    }

    @Override
    public void finishOneLine(AttSubject attSubject) {
        result.add(new WTCCalTaskDetailEntity(attSubject.getAttPersonId(), WTCTaskDetailStatus.SUCCESS));
    }

    @Override
    public List<WTCCalTaskDetailEntity> getResult() {
        // Returns a snapshot copy; additions made later do not appear in it, and changing it does
        // not touch the exporter.
        return new ArrayList<>(result);
    }

    public List<TieMessage> getMessages() {
        return new ArrayList<>(messages);
    }
}
