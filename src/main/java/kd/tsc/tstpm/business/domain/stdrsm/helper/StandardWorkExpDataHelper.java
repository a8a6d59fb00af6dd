/*
 * Loads one saved work-experience record of a standard resume by primary key from
 * tstpm_stdworkexp, using a shared static service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历工作经历数据
 */
public class StandardWorkExpDataHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tstpm_stdworkexp");

    private StandardWorkExpDataHelper() {
    }

    /**
     * 已保存的一条工作经历
     */
    public static DynamicObject findStdWorkExp(long id) {
        return HELPER.loadSingle(id);
    }
}
