package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 当前用户对简历的关注
 */
public class ResumeAttentionHelper {

    private ResumeAttentionHelper() {
    }

    public static boolean isAttention(Long stdRsmId, String resumeType) {
        return ORM.exists("tstpm_attention", filters(stdRsmId, resumeType));
    }

    /**
     * 取消当前用户对这些简历的关注
     */
    public static void remAttention(List<Long> stdRsmIds, String resumeType) {
        ORM.delete("tstpm_attention", ORM.queryIds("tstpm_attention", filters(stdRsmIds, resumeType), null, 0).toArray());
    }

    static QFilter[] filters(Object stdRsmIds, String resumeType) {
        return new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId()),
            new QFilter("stdrsm", stdRsmIds instanceof List ? "in" : "=", stdRsmIds), new QFilter("type", "=", resumeType)};
    }
}
