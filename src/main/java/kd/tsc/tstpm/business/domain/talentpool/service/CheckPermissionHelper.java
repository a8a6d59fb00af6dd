package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 人才库的权限校验
 */
public class CheckPermissionHelper {

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    /**
     * 人才列表（标准简历）的查看权限项
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户能否打开人才列表
     */
    public boolean checkTstpmPermission() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", "tstpm_stdrsm",
                VIEW_PERM_ITEM);
    }
}
