/*
 * Loads one saved project-experience record of a standard resume by primary key from
 * tstpm_stdprjexp, using a shared static service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历项目经历数据
 */
public class StandardProjectExpDataHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tstpm_stdprjexp");

    private StandardProjectExpDataHelper() {
    }

    /**
     * 已保存的一条项目经历
     */
    public static DynamicObject findStdPrjExp(long id) {
        return HELPER.loadSingle(id);
    }
}
