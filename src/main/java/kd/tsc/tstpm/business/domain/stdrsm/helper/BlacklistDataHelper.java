/*
 * Looks up a standard resume's row in tstpm_blacklist by its stdrsm field, through one static
 * HRBaseServiceHelper bound to that entity and shared by all calls.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 黑名单数据
 */
public class BlacklistDataHelper {

    private static final HRBaseServiceHelper BLACKLIST_HELPER = new HRBaseServiceHelper("tstpm_blacklist");

    private BlacklistDataHelper() {
    }

    /**
     * 标准简历的黑名单记录，没有时返回 null
     */
    public static DynamicObject loadSingle(Long stdRsmId) {
        return BLACKLIST_HELPER.loadDynamicObject(new QFilter("stdrsm", "=", stdRsmId));
    }
}
