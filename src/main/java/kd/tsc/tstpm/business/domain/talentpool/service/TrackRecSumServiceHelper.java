/*
 * Computes a three-step funnel of candidates by standard resume id: those traced since a date,
 * those among a given list traced with a job intention, and those among a given list that applied
 * since the date. Each step returns distinct ids in first-seen order, and the later steps take a
 * candidate list such as the first step's result.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 追踪记录概要：追踪的候选人、其中有求职意向的、其中成功投递的
 */
public class TrackRecSumServiceHelper {

    private final HRBaseServiceHelper traceRecordHelper = new HRBaseServiceHelper("tstpm_tracerecord");

    private final HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_srrsm");

    /**
     * 自 startDate 起被追踪过的候选人（标准简历ID）
     */
    public List<Long> calTrackSumPer(LocalDate startDate) {
        // The date is taken from the start of that day in the server's default time zone.
        return stdRsmIds(traceRecordHelper.query("stdrsm", new QFilter("tracktime", ">=", toDate(startDate)).toArray()));
    }

    /**
     * 其中追踪到求职意向的候选人
     */
    public List<Long> calJobIntention(List<Long> candidateIds) {
        QFilter filter = new QFilter("stdrsm", "in", candidateIds).and("jobintention", "=", Boolean.TRUE);
        return stdRsmIds(traceRecordHelper.query("stdrsm", filter.toArray()));
    }

    /**
     * 其中自 startDate 起投递过简历的候选人
     */
    public List<Long> calSucDelivery(LocalDate startDate, List<Long> candidateIds) {
        QFilter filter = new QFilter("stdrsm", "in", candidateIds).and("delivery.applytime", ">=", toDate(startDate));
        return stdRsmIds(rsmHelper.query("stdrsm", filter.toArray()));
    }

    private static List<Long> stdRsmIds(DynamicObject[] rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            // List.contains keeps only the first occurrence of each id, in order. Its cost grows
            // with the square of the row count.
            if (!ids.contains(row.getLong("stdrsm"))) {
                ids.add(row.getLong("stdrsm"));
            }
        }
        return ids;
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
