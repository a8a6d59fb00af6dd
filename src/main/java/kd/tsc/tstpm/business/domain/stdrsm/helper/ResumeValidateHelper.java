package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
     * 详情页打开后简历被删除或状态改变时返回提示
     */
    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        String deleted = stdRsmDeleteStateValidate(stdRsmId);
        if (!deleted.isEmpty()) {
            return deleted;
        }
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne("datastatus", stdRsmId);
        if (dataStatus != null && !dataStatus.equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("简历状态已发生变化，请刷新页面。", "ResumeValidateHelper_1", "tsc-tstpm-business", new Object[0]);
        }
        return "";
    }
}
