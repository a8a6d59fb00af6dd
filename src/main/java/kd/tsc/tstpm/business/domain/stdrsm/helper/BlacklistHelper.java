package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 黑名单判断
 */
public class BlacklistHelper {

    private BlacklistHelper() {
    }

    /**
     * 标准简历是否在黑名单中
     */
    public static boolean isBlacklist(Long stdRsmId) {
        DynamicObject stdRsm = stdRsmId == null ? null : new HRBaseServiceHelper("tstpm_stdrsm").queryOne("datastatus", stdRsmId);
        return stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"));
    }
}
