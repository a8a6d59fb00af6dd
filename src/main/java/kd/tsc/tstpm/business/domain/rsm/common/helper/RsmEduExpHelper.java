/*
 * Saves and deletes education rows, re-deriving the resume's highest education whenever the
 * database changes.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 应聘简历教育经历
 */
public class RsmEduExpHelper {

    private static final String ENTITY = "tstpm_srrsmeduexp";

    private RsmEduExpHelper() {
    }

    /**
     * 保存简历的教育经历，并刷新简历头的派生字段
     */
    public static void saveRsmEduExp(List<DynamicObject> sortedRows, Long rsmId, IPageCache cache) {
        // Rows are saved before the refresh because `refreshDerivedFields` reads the education
        // rows from the database.
        RsmCommonHelper.saveExpRows(ENTITY, sortedRows, rsmId);
        RsmCommonHelper.refreshDerivedFields(rsmId);
    }

    /**
     * 草稿简历只删缓存，否则删库中记录
     */
    public static void deleteEduExp(IPageCache parentCache, Long expId, Long rsmId, String dataSource) {
        // Draft deletes touch only the parent cache, so the header is refreshed only when a
        // database row was deleted.
        if (RsmCommonHelper.deleteExp(ENTITY, parentCache, expId, dataSource)) {
            RsmCommonHelper.refreshDerivedFields(rsmId);
        }
    }
}
