/*
 * Social-relation rows of a resume are saved or deleted through RsmCommonHelper under the entity
 * key below. Unlike the work-experience helper, neither path calls refreshDerivedFields
 * afterwards, and the boolean that deleteExp returns is not used.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 应聘简历社会关系
 */
public class RsmWorkRelHelper {

    private static final String ENTITY = "tstpm_srrsmworkrela";

    private RsmWorkRelHelper() {
    }

    /**
     * 保存简历的社会关系
     */
    public static void saveRsmWorkRelation(List<DynamicObject> sortedRows, Long rsmId, IPageCache cache) {
        RsmCommonHelper.saveExpRows(ENTITY, sortedRows, rsmId);
    }

    /**
     * 草稿简历只删缓存，否则删库中记录
     */
    public static void deleteWorkRel(IPageCache parentCache, Long expId, Long rsmId, String dataSource) {
        RsmCommonHelper.deleteExp(ENTITY, parentCache, expId, dataSource);
    }
}
