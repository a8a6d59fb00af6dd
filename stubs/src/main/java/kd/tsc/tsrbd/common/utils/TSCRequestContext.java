// Replacement for the recruiting base-data module's TSCRequestContext (kd.tsc.tsrbd, a sibling module): the current user and org.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

public class TSCRequestContext {
    private TSCRequestContext() {
    }

    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
