/*
 * Life-cycle state of a quota runner. The order value decides which change is allowed: a state
 * may only replace one with a smaller order, so TERMINATED, ERROR and SUCCESS are final.
 */
package kd.wtc.wtes.business.quota;

public enum QuotaState {
    NEW(0),
    INIT(1),
    RUNNING(2),
    TERMINATING(3),
    SUCCESS(4),
    TERMINATED(4),
    ERROR(4);

    private final int order;

    QuotaState(int order) {
        this.order = order;
    }

    public boolean isAfter(QuotaState other) {
        return this.order > other.order;
    }

    public boolean isTerminating() {
        return this == TERMINATING;
    }

    public boolean isDone() {
        return this == SUCCESS || this == TERMINATED || this == ERROR;
    }
}
