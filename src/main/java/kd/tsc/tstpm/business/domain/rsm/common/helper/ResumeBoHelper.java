/*
 * Assembles an AppResumeBo from a stored resume together with every experience entity in
 * `ResumeConstants.SUBPAGES`. It also writes such a BO back. On save, each experience entity the
 * BO carries replaces the resume's stored rows for that entity.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 简历 BO 组装
 */
public class ResumeBoHelper {

    private ResumeBoHelper() {
    }

    /**
     * 库中简历连同各经历与投递记录，简历不存在时返回 null
     */
    public static AppResumeBo getAppResumeBo(long rsmId) {
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        if (rsm == null) {
            return null;
        }
        // The delivery comes from the resume's own "delivery" reference.
        AppResumeBo bo = new AppResumeBo(rsm, rsm.getDynamicObject("delivery"));
        for (String entity : ResumeConstants.SUBPAGES) {
            // Passing null extra rows means only stored rows are used, sorted by start date
            // descending where the entity has one.
            bo.setEntry(entity, RsmCommonHelper.getAllExpSortList(rsmId, null, entity));
        }
        return bo;
    }

    /**
     * 保存简历，并用 bo 中给出的经历替换该简历已保存的经历（未给出的经历保持不变）
     */
    public static void saveAppResumeBo(AppResumeBo bo) {
        DynamicObject rsm = bo.getRsm();
        // The header is saved first so its primary key exists before experience rows point at it.
        ORM.save(new DynamicObject[] {rsm});
        for (String entity : ResumeConstants.SUBPAGES) {
            List<DynamicObject> rows = bo.getEntry(entity);
            // A null entry leaves that entity's stored rows untouched. An empty list still deletes
            // them all and saves nothing.
            if (rows == null) {
                continue;
            }
            // All rows linked to this resume are deleted before the new rows are saved. Afterwards
            // only the BO's rows remain for that entity.
            Object[] oldIds = ORM.queryIds(entity, new QFilter[] {new QFilter("rsm", "=", rsm.getPkValue())}, null, 0).toArray();
            ORM.delete(entity, oldIds);
            for (DynamicObject row : rows) {
                row.set("rsm", rsm);
            }
            ORM.save(rows.toArray(new DynamicObject[0]));
        }
    }
}
