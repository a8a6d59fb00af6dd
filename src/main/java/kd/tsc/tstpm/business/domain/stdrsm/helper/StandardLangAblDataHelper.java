/*
 * Loads one saved language-ability record of a standard resume by primary key from
 * tstpm_stdlangabl, using a shared static service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历语言能力数据
 */
public class StandardLangAblDataHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tstpm_stdlangabl");

    private StandardLangAblDataHelper() {
    }

    /**
     * 已保存的一条语言能力
     */
    public static DynamicObject findStdEduExp(long id) {
        return HELPER.loadSingle(id);
    }
}
