/* Stand-in for the platform's request context (can't be had): plain settable user/org/tenant/account/trace values bound to the thread. */
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId;
    private long orgId;
    private String tenantId;
    private String accountId;
    private String traceId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Binds a copy of context to the current thread and returns it. */
    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = new RequestContext();
        if (context != null) {
            copy.currUserId = context.currUserId;
            copy.orgId = context.orgId;
            copy.tenantId = context.tenantId;
            copy.accountId = context.accountId;
            copy.traceId = context.traceId;
        }
        CURRENT.set(copy);
        return copy;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
