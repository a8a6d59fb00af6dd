/*
 * Read-only lookups on tstpm_stdrsm, plus getStdRsmByMid on any entity given by number: single
 * loads, blacklist filtering, source version ids, and the merge and version links held in mid and
 * boid.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历读取
 */
public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StdRsmServiceHelper() {
    }

    /**
     * 标准简历或其一个版本（id 为版本 id），没有时返回 null
     */
    public static DynamicObject getStdRsmDy(Long id) {
        return STD_RSM_HELPER.loadSingle(id);
    }

    /**
     * 其中已进入黑名单的简历 id
     */
    public static List<Long> getBlackListStdRsmId(List<Long> ids) {
        List<Long> result = new ArrayList<>();
        // Returns only ids that are both in the input and blacklisted, in query order.
        for (DynamicObject row : STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("id", "in", ids),
            new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus())})) {
            result.add(row.getLong("id"));
        }
        return result;
    }

    /**
     * 简历的源简历 id（sourcevid）
     */
    public static List<Long> getStdRsmSouId(List<Long> ids) {
        List<Long> result = new ArrayList<>();
        for (DynamicObject row : STD_RSM_HELPER.query("id,sourcevid", new QFilter[] {new QFilter("id", "in", ids)})) {
            // Zero sourcevid is skipped, so the result can be shorter than the input; it can also
            // repeat an id when two resumes share a source.
            if (row.getLong("sourcevid") != 0L) {
                result.add(row.getLong("sourcevid"));
            }
        }
        return result;
    }

    /**
     * 简历所归属的当前简历：版本行的 boid 或合并简历的主简历 mid，本身即当前简历时返回自身
     */
    public static DynamicObject getStdRsmByMid(String entityNumber, Long id) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject stdRsm = helper.loadSingle(id);
        // boid takes precedence over mid and 0 means no link. Example: boid 0 and mid 50 loads
        // record 50; a mid equal to the record's own id returns the record without a second load;
        // a missing record returns null.
        long mid = stdRsm == null ? 0L : stdRsm.getLong("boid") != 0L ? stdRsm.getLong("boid") : stdRsm.getLong("mid");
        return mid == 0L || mid == id ? stdRsm : helper.loadSingle(mid);
    }

    /**
     * 合并到该简历下的其他简历（同一人）
     */
    public static DynamicObject[] getMidStdRsmIds(Long stdRsmId) {
        // The mid filter finds merged resumes, and the id filter excludes the main resume itself.
        return STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("mid", "=", stdRsmId),
            new QFilter("id", "!=", stdRsmId)});
    }
}
