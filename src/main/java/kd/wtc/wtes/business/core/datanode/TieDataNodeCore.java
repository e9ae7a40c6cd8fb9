/*
 * The core of a data node: an id unique within the JVM, plus the data and the phase and step that
 * produced it.
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 数据节点的内核: 节点id, 产生它的阶段/步骤, 以及节点数据本身
 */
public class TieDataNodeCore<D> {
    /**
     * Static and atomic, so ids rise across every engine run and thread. The first id is 1.
     */
    private static final AtomicLong ID_SEQ = new AtomicLong(1L);

    private final long id;
    private D data;
    private String phaseNumber;
    private String stepNumber;

    public TieDataNodeCore() {
        this.id = ID_SEQ.getAndIncrement();
    }

    public TieDataNodeCore(D data, String phaseNumber, String stepNumber) {
        // Delegates to the no-arg constructor so this path also draws an id.
        this();
        this.data = data;
        this.phaseNumber = phaseNumber;
        this.stepNumber = stepNumber;
    }

    public long getId() {
        return id;
    }

    public D getData() {
        return data;
    }

    /**
     * Only the data can change after construction; the phase and step have no setters.
     */
    public void setData(D data) {
        this.data = data;
    }

    public String getPhaseNumber() {
        return phaseNumber;
    }

    public String getStepNumber() {
        return stepNumber;
    }
}
