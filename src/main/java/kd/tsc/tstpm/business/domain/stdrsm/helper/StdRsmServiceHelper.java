package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历读取
 */
public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StdRsmServiceHelper() {
    }

    /**
     * 标准简历或其一个版本（id 为版本 id），没有时返回 null
     */
    public static DynamicObject getStdRsmDy(Long id) {
        return STD_RSM_HELPER.loadSingle(id);
    }
}
