/*
 * Static queries about candidates' talent pool reserves in tstpm_reservere, and about resume
 * statistics. Each method runs its own query and returns plain ids, rows or counts. The methods
 * share only the entity helpers and keep no state between calls.
 */
package kd.tsc.tstpm.business.domain.talentpool.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/**
 * 人才库储备关系查询
 */
public class TalentPoolFunHelper {

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tstpm_srrsm");
    private static final HRBaseServiceHelper TRACE_RECORD_HELPER = new HRBaseServiceHelper("tstpm_tracerecord");
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private TalentPoolFunHelper() {
    }

    /**
     * 已没有任何储备记录的候选人
     */
    public static List<Long> queryCandidateReserve(List<Long> candidateIds) {
        // A set gives constant-time lookups and absorbs candidates that are reserved in several
        // pools.
        Set<Long> reserved = new LinkedHashSet<>();
        for (DynamicObject row : RESERVE_HELPER.query("stdrsm", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            reserved.add(row.getLong("stdrsm"));
        }
        List<Long> result = new ArrayList<>();
        for (Long id : candidateIds) {
            // Keeps the input order and drops duplicates: input [3, 4, 3] with 4 reserved gives
            // [3].
            if (!reserved.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static DynamicObject[] queryReserveDtArrays(List<Long> talentPoolIds, List<Long> candidateIds) {
        return RESERVE_HELPER.query("id,stdrsm,talentpool", new QFilter[] {new QFilter("talentpool", "in", talentPoolIds),
            new QFilter("stdrsm", "in", candidateIds)});
    }

    /**
     * 候选人所在的人才库
     */
    public static Set<Long> queryTalentPoolIds(List<Long> candidateIds) {
        Set<Long> ids = new LinkedHashSet<>();
        // Each pool appears once, in the order in which the query result first returns it.
        for (DynamicObject row : RESERVE_HELPER.query("talentpool", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            ids.add(row.getLong("talentpool"));
        }
        return ids;
    }

    /**
     * 候选人（含姓名），不存在时返回 null
     */
    public static DynamicObject queryCandidateNumber(String candidateId) {
        // An id that is not a number makes Long.valueOf throw NumberFormatException.
        return STD_RSM_HELPER.queryOne("id,fullname", Long.valueOf(candidateId));
    }

    /**
     * 数据概览：未删除的简历（不含历史版本）总数、其中追踪到求职意向的人数、合并到其他简历的重复简历数；filter 为空时不另加条件
     */
    public static Map<String, String> queryDataOverview(QFilter filter) {
        QFilter notDeleted = HistoryServiceHelper.candidateFilter();
        if (filter != null) {
            // The caller's filter is joined to the not-deleted condition, so all three counts use
            // the narrowed set.
            notDeleted.and(filter);
        }
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id, mid", notDeleted.toArray());
        Set<Long> withIntention = new HashSet<>();
        // Trace records are read without the caller's filter and collected in a set, so a resume
        // with several such records counts only once.
        for (DynamicObject record : TRACE_RECORD_HELPER.query("stdrsm", new QFilter("jobintention", "=", Boolean.TRUE).toArray())) {
            withIntention.add(record.getLong("stdrsm"));
        }
        int jobIntention = 0;
        int repeated = 0;
        for (DynamicObject stdRsm : stdRsms) {
            long mid = stdRsm.getLong("mid");
            jobIntention += withIntention.contains(stdRsm.getLong("id")) ? 1 : 0;
            // A resume counts as repeated when mid is set and points to another id. For example,
            // rows (1, mid 1), (2, mid 1) and (3, mid 0) give 1.
            repeated += mid != 0L && mid != stdRsm.getLong("id") ? 1 : 0;
        }
        Map<String, String> result = new HashMap<>(4);
        result.put("resumetotalcount", String.valueOf(stdRsms.length));
        result.put("jobintention", String.valueOf(jobIntention));
        result.put("repeatedresume", String.valueOf(repeated));
        return result;
    }

    /**
     * 由邮箱采集的申请简历
     */
    public static DynamicObject[] queryApplyResumeDtArrays() {
        // A mailinfo value greater than 0 keeps only rows that are linked to a mail record.
        return RSM_HELPER.query("id, mailinfo, createtime", new QFilter("mailinfo", ">", 0L).toArray());
    }
}
