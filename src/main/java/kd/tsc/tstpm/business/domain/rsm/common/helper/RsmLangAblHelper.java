/*
 * Saves and deletes language ability rows for a resume. Unlike education, no header field is
 * refreshed, since derived fields come only from education and work rows.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 应聘简历语言能力
 */
public class RsmLangAblHelper {

    private static final String ENTITY = "tstpm_srrsmlangabl";

    private RsmLangAblHelper() {
    }

    /**
     * 保存简历的语言能力
     */
    public static void saveRsmLangAbl(List<DynamicObject> sortedRows, Long rsmId, IPageCache cache) {
        // Rows are linked to the resume and saved in one batch. The cache argument is not read.
        RsmCommonHelper.saveExpRows(ENTITY, sortedRows, rsmId);
    }

    /**
     * 草稿简历只删缓存，否则删库中记录
     */
    public static void deleteLangAbl(IPageCache parentCache, Long expId, Long rsmId, String dataSource) {
        // Draft deletes go to the parent cache and others to the database. The returned flag is
        // ignored because no header field depends on language rows.
        RsmCommonHelper.deleteExp(ENTITY, parentCache, expId, dataSource);
    }
}
