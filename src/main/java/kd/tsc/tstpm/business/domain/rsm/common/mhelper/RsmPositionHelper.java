/*
 * Looks up one recruitment position by id through a single shared HRBaseServiceHelper that is
 * bound to the position entity.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位查询
 */
public class RsmPositionHelper {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tssrm_position_add");

    private RsmPositionHelper() {
    }

    /**
     * 按ID查询招聘职位，ID为空或0、职位不存在时返回 null
     */
    public static DynamicObject queryOneById(Long positionId) {
        // Null and 0 both mean that no position was chosen, so no query is made and null is
        // returned.
        if (positionId == null || positionId == 0L) {
            return null;
        }
        return POSITION_HELPER.queryOne(positionId);
    }
}
