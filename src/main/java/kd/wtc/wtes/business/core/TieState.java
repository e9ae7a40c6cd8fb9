package kd.wtc.wtes.business.core;

/**
 * 计算任务的状态, 只能向后流转: NEW -> INIT -> RUNNING -> SUCCESS, 终止时经 TERMINATING 到 TERMINATED,
 * 出错时到 ERROR. SUCCESS / TERMINATED / ERROR 为终态.
 */
public enum TieState {
    NEW(0),
    INIT(1),
    RUNNING(2),
    TERMINATING(3),
    SUCCESS(4),
    TERMINATED(4),
    ERROR(4);

    private final int order;

    TieState(int order) {
        this.order = order;
    }

    /**
     * 当前状态能否在 other 之后到达
     */
    public boolean isAfter(TieState other) {
        if (other == null) {
            return true;
        }
        if (other.isDone()) {
            return false;
        }
        if (other == TERMINATING) {
            return this == TERMINATED || this == ERROR;
        }
        return this.order > other.order;
    }

    public boolean isDone() {
        return this == SUCCESS || this == TERMINATED || this == ERROR;
    }

    public boolean isTerminating() {
        return this == TERMINATING;
    }
}
