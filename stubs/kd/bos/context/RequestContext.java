/*
 * Stand-in for the platform's request context: current user, org, trace id and session id, per
 * thread, set by the host start.
 */
package kd.bos.context;

import java.io.Serializable;

/**
 * getAccountId always gives "1" in this stub, whatever the context holds, while the platform's
 * context gives the account of the current request.
 */
public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private long currUserId;

    private long orgId;

    private String traceId = "trace-1";

    private String globalSessionId = "session-1";

    private String userName;

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext ctx = CURRENT.get();
        if (ctx == null) {
            ctx = new RequestContext();
            CURRENT.set(ctx);
        }
        return ctx;
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    /** Makes a copy of the given context the current one of this thread. */
    public static RequestContext copyAndSet(RequestContext ctx) {
        RequestContext copy = new RequestContext();
        copy.currUserId = ctx.currUserId;
        copy.orgId = ctx.orgId;
        copy.traceId = ctx.traceId;
        copy.globalSessionId = ctx.globalSessionId;
        copy.userName = ctx.userName;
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

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The tenant's account (one account here). */
    public String getAccountId() {
        return "1";
    }
}
