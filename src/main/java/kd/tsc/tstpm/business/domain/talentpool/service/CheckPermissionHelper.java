package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 人才库与黑名单的权限校验
 */
public class CheckPermissionHelper {

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean checkBlackListPermission(String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", "tstpm_blacklist",
            permItemId);
    }
}
