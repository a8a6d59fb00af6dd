package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的查询
 */
public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StdRsmServiceHelper() {
    }

    /**
     * 标准简历（含 mid），不存在时返回 null
     */
    public static DynamicObject getStdRsmDy(Long id) {
        return STD_RSM_HELPER.loadSingle(id);
    }
}
