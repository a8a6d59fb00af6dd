/*
 * Builds unsaved follow records in the tstpm_attention entity, one for each resume id that
 * ResumeAttentionHelper reports as not yet followed for the given resume type. Each record holds
 * the current user, the resume id, the type and the creation time. Callers must save the returned
 * array themselves.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;

/**
 * 关注简历
 */
public class ResumeAttentionService {

    private ResumeAttentionService() {
    }

    /**
     * 当前用户尚未关注的简历的关注记录（未保存）
     */
    public static DynamicObject[] addAttention(List<Long> stdRsmIds, String resumeType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_attention");
        List<DynamicObject> attentions = new ArrayList<>(stdRsmIds.size());
        for (Long stdRsmId : stdRsmIds) {
            if (!ResumeAttentionHelper.isAttention(stdRsmId, resumeType)) {
                DynamicObject attention = helper.generateEmptyDynamicObject();
                attention.set("user", RequestContext.get().getCurrUserId());
                attention.set("stdrsm", stdRsmId);
                attention.set("objtype", resumeType);
                attention.set("createtime", new Date());
                attentions.add(attention);
            }
        }
        // When the input is empty or every resume is already followed, the result is an empty
        // array, not null.
        return attentions.toArray(new DynamicObject[0]);
    }
}
