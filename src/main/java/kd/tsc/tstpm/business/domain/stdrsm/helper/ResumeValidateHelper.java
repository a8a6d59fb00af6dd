package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历状态校验：返回空表示通过，否则返回提示信息
 */
public class ResumeValidateHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private ResumeValidateHelper() {
    }

    /**
     * 简历不存在或已删除时返回提示
     */
    public static String stdRsmDeleteStateValidate(Long stdRsmId) {
        DynamicObject stdRsm = stdRsmId == null ? null : STD_RSM_HELPER.queryOne("datastatus", stdRsmId);
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("简历已被删除。", "ResumeValidateHelper_0", "tsc-tstpm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 简历已删除，或状态与页面打开时（dataStatus）不同时返回提示
     */
    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        String deleted = stdRsmDeleteStateValidate(stdRsmId);
        if (!deleted.isEmpty()) {
            return deleted;
        }
        String status = STD_RSM_HELPER.queryOne("datastatus", stdRsmId).getString("datastatus");
        if (dataStatus != null && !dataStatus.equals(status)) {
            return ResManager.loadKDString("简历状态已变更，请重新打开。", "ResumeValidateHelper_1", "tsc-tstpm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 简历已删除时在页面上提示并返回提示
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, long stdRsmId) {
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (!message.isEmpty()) {
            view.showErrorNotification(message);
        }
        return message;
    }

    /**
     * 历史版本能否引用为最新版本：已是显示版本时在页面上提示并返回提示
     */
    public static String setShowVersion(IFormView view, long stdRsmId, long vid) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne(stdRsmId);
        if (stdRsm != null && stdRsm.getLong("sourcevid") == vid) {
            String message = ResManager.loadKDString("该版本已是当前显示版本。", "ResumeValidateHelper_2", "tsc-tstpm-business", new Object[0]);
            view.showTipNotification(message);
            return message;
        }
        return "";
    }
}
