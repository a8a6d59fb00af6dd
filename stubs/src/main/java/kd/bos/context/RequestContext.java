// Stand-in for the platform's RequestContext (kd.bos), written from its callers in this module:
// the current user is bos_user 1 unless the runner says otherwise.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getAccountId() {
        return null;
    }

    private long currUserId = 1L;

    public long getCurrUserId() {
        return currUserId;
    }

    /** The runner's "user <id>": act as another bos_user. */
    public void setCurrUserId(long userId) {
        currUserId = userId;
    }

    public String getGlobalSessionId() {
        return "session" + currUserId;
    }

    public long getOrgId() {
        return 0L;
    }

    public String getTenantId() {
        return null;
    }
}
