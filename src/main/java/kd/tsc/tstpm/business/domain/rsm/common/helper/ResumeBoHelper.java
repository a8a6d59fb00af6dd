package kd.tsc.tstpm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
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
        AppResumeBo bo = new AppResumeBo(rsm, rsm.getDynamicObject("delivery"));
        for (String entity : ResumeConstants.SUBPAGES) {
            bo.setEntry(entity, RsmCommonHelper.getAllExpSortList(rsmId, null, entity));
        }
        return bo;
    }
}
