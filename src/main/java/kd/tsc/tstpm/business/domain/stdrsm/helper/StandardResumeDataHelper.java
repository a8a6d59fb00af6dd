package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历数据
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StandardResumeDataHelper() {
    }

    /**
     * 一份标准简历（含 sourcevid 与各区块字段）
     */
    public static DynamicObject queryOne(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }
}
