/*
 * Builds queries over resume trace records: a count over a month window, filters by one or several
 * resume ids (optionally including resumes merged into one), and a changeable list of record rows.
 */
package kd.tsc.tstpm.business.domain.tracerecord.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;

/**
 * 标准简历的追踪记录
 */
public class TraceRecordHelper {

    private static final TraceRecordHelper INSTANCE = new TraceRecordHelper();

    private static final HRBaseServiceHelper TRACE_RECORD_HELPER = new HRBaseServiceHelper("tstpm_tracerecord");

    public static TraceRecordHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 从 now 往前 monthOffset 个月（负数）到 now 的追踪记录数
     */
    public int queryTraceRecordCount(int monthOffset, QFilter filter, Date now) {
        // The window is closed at both ends: an offset of -3 counts records from three months
        // before now up to now, within the caller's extra filter.
        QFilter period = new QFilter("tracktime", ">=", HRDateTimeUtils.addMonth(now, monthOffset))
                .and("tracktime", "<=", now).and(filter);
        return TRACE_RECORD_HELPER.query("id", period.toArray()).length;
    }

    /**
     * 简历的追踪记录，withMerged 为 true 时包含合并到它的简历的记录
     */
    public QFilter getNewQFilter(long stdrsmId, Boolean withMerged) {
        // A modifiable list, since merged ids are appended to it.
        List<Long> ids = new ArrayList<>(Collections.singletonList(stdrsmId));
        if (Boolean.TRUE.equals(withMerged)) {
            ids.addAll(StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdrsmId)));
        }
        // Passing null as the single id makes the filter use the id list.
        return getQFilterByStdrsmId(null, ids);
    }

    public static List<DynamicObject> queryTraceRecordByStdrsmId(long stdrsmId) {
        return queryTraceRecord(getSelectProperties(), getQFilterByStdrsmId(stdrsmId, null), null);
    }

    public static String getSelectProperties() {
        return "id, stdrsm, mid, trackper, tracktime, content, jobintention";
    }

    /**
     * 按一个简历ID，或（ID为空时）按简历ID列表过滤
     */
    public static QFilter getQFilterByStdrsmId(Long stdrsmId, List<Long> stdrsmIds) {
        // A non-null single id wins, and the list is ignored.
        return stdrsmId != null ? new QFilter("stdrsm", "=", stdrsmId) : new QFilter("stdrsm", "in", stdrsmIds);
    }

    /**
     * 追踪记录的平铺行，可改写（列表页给合并简历的行标记 mid）
     */
    public static List<DynamicObject> queryTraceRecord(String select, QFilter filter, String orderBy) {
        // Copied into an ArrayList so callers can change the rows in the list.
        return new ArrayList<>(TRACE_RECORD_HELPER.queryOriginalCollection(select, filter.toArray(), orderBy));
    }
}
