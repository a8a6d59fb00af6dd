// Stand-in for the platform's permission service (kd.bos): grants every permission item to every user except
// those the runner's "deny <permItem>" withdrew from the user who was current then.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;

public class PermissionServiceHelper {
    private static final Set<String> DENIED = new HashSet<>();

    public static void deny(String permItem) {
        DENIED.add(RequestContext.get().getCurrUserId() + ":" + permItem);
    }

    /** Whether the current user lost this item. */
    public static boolean isDenied(String permItem) {
        return DENIED.contains(RequestContext.get().getCurrUserId() + ":" + permItem);
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return !DENIED.contains(userId + ":" + permItem);
    }
}
