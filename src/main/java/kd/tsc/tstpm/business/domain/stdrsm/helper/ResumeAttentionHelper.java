/*
 * Reads and changes the current user's follow records in tstpm_attention. Every query narrows by
 * the request's current user id and an object type through myFilter, then by resume id where one
 * is given.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.ORM;

/**
 * 当前用户关注的简历（tstpm_attention）
 */
public class ResumeAttentionHelper {

    private static final HRBaseServiceHelper ATTENTION_HELPER = new HRBaseServiceHelper("tstpm_attention");

    private ResumeAttentionHelper() {
    }

    private static QFilter myFilter(String type) {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId()).and(new QFilter("objtype", "=", type));
    }

    /**
     * 当前用户对这些简历的关注记录，以简历 id 为键
     */
    public static Map<Long, DynamicObject> queryAttentionList(List<Long> stdRsmIds, String type) {
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject row : ATTENTION_HELPER.query("id,stdrsm", new QFilter[] {myFilter(type), new QFilter("stdrsm", "in", stdRsmIds)})) {
            // One entry per resume id; when several rows share a resume, the last one read wins.
            map.put(row.getLong("stdrsm"), row);
        }
        return map;
    }

    /**
     * 当前用户关注的简历 id
     */
    public static List<Long> getMyAttention(String type) {
        List<Long> ids = new ArrayList<>();
        // The most recently followed resume comes first.
        for (DynamicObject row : ATTENTION_HELPER.query("stdrsm", new QFilter[] {myFilter(type)}, "createtime desc")) {
            ids.add(row.getLong("stdrsm"));
        }
        return ids;
    }

    /**
     * 取消当前用户对这些简历的关注
     */
    public static void remAttention(List<Long> stdRsmIds, String type) {
        // Deletes only the current user's rows of this type; other users' follows stay.
        ATTENTION_HELPER.deleteByFilter(new QFilter[] {myFilter(type), new QFilter("stdrsm", "in", stdRsmIds)});
    }

    public static boolean isAttention(Long stdRsmId, String resumeType) {
        // An existence check in the database; the header card uses it for its attention mark.
        return ORM.exists("tstpm_attention", new QFilter[] {myFilter(resumeType), new QFilter("stdrsm", "=", stdRsmId)});
    }
}
