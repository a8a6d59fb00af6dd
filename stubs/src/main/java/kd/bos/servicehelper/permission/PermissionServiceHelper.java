// Stand-in for the platform's permission service (kd.bos): grants every permission item to the current user
// except those the runner's "deny <permItem>" withdrew from that user.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<String> DENIED = new HashSet<>();

    public static void deny(String permItem) {
        DENIED.add(kd.bos.context.RequestContext.get().getCurrUserId() + "/" + permItem);
    }

    /** Gives the current user a withdrawn item back (tests restore what they denied). */
    public static void allow(String permItem) {
        DENIED.remove(kd.bos.context.RequestContext.get().getCurrUserId() + "/" + permItem);
    }

    public static boolean isDenied(String permItem) {
        return DENIED.contains(kd.bos.context.RequestContext.get().getCurrUserId() + "/" + permItem);
    }

    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return !DENIED.contains(userId + "/" + permItem);
    }
}
