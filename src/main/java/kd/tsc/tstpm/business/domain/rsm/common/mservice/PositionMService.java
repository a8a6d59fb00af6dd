/*
 * Decides whether the current user may view a given recruitment position.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import kd.bos.context.RequestContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 招聘职位
 */
public class PositionMService {

    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private PositionMService() {
    }

    /**
     * 职位存在且当前用户有职位的查看权限
     */
    public static boolean hasPositionPerm(Long positionId) {
        // The existence query runs first and short-circuits the check, so the permission service
        // is only asked about positions that exist. The permission item checked is fixed by
        // VIEW_PERM_ITEM.
        return ORM.exists("tssrm_position_view", new QFilter[] {new QFilter("id", "=", positionId)})
            && PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tssrm", "tssrm_position_view",
                VIEW_PERM_ITEM);
    }
}
