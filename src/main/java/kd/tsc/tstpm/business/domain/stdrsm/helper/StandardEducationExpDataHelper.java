/*
 * Loads one saved education-experience record of a standard resume by primary key from
 * tstpm_stdeduexp, using a shared static service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历教育经历数据
 */
public class StandardEducationExpDataHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tstpm_stdeduexp");

    private StandardEducationExpDataHelper() {
    }

    /**
     * 已保存的一条教育经历
     */
    public static DynamicObject findStdEduExp(long id) {
        return HELPER.loadSingle(id);
    }
}
