/*
 * Loads one saved family-member record of a standard resume by primary key from
 * tstpm_stdrelationwork, using a shared static service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历家庭成员数据
 */
public class StandardRelationWorkDataHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tstpm_stdrelationwork");

    private StandardRelationWorkDataHelper() {
    }

    /**
     * 已保存的一条家庭成员
     */
    public static DynamicObject findStdRelationWork(long id) {
        return HELPER.loadSingle(id);
    }
}
