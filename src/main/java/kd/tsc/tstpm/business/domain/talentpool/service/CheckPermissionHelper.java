package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 人才操作权限
 */
public class CheckPermissionHelper {

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户持有按钮权限时，返回其中未删除的简历；无权限时返回空
     */
    public List<Long> getCurTalentAuth(String btnKey, List<Long> stdRsmIds, String pageNumber) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", pageNumber, btnKey)) {
            return new ArrayList<>(0);
        }
        return ORM.queryIds("tstpm_stdrsm", new QFilter[] {new QFilter("id", "in", stdRsmIds),
            new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.DELETED.getStatus())}, null, 0);
    }

    public boolean checkBlackListPermission(String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", "tstpm_blacklist",
            permItemId);
    }
}
