/*
 * Reads and updates standard resume records in tstpm_stdrsm. Merge relations rest on the mid
 * field: a non-zero mid points at the main resume a record was merged into, and getMergeStdIds and
 * getMainStdIds follow that link in opposite directions. Each update method queries the target
 * rows, changes fields in memory and saves the whole batch in one call. Talent-pool counts come
 * from tstpm_reservere rows.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历数据：合并关系（mid 指向合并到的主简历）与人才库信息
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");
    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    /**
     * Pool id left out of the talentpoolnum count.
     */
    private static final long UNCLASSIFIED_POOL = 1010L;

    private StandardResumeDataHelper() {
    }

    /**
     * 合并到这些简历的其他简历 id
     */
    public static List<Long> getMergeStdIds(List<Long> stdIds) {
        List<Long> ids = new ArrayList<>();
        // Returns resumes whose mid is in the input but whose own id is not, so the input resumes
        // themselves are excluded, including any whose mid equals its own id. Example: input [10]
        // with rows 11 and 12 both having mid 10 gives [11, 12].
        for (DynamicObject row : STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("mid", "in", stdIds), new QFilter("id", "not in", stdIds)})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 简历对应的主简历 id：被合并的简历换成它合并到的简历
     */
    public static List<Long> getMainStdIds(List<Long> ids) {
        List<Long> mainIds = new ArrayList<>();
        for (DynamicObject row : STD_RSM_HELPER.query("id,mid", new QFilter[] {new QFilter("id", "in", ids)})) {
            // A mid of 0 means the resume is not merged and stands for itself. Example: rows (5,
            // mid 0) and (7, mid 5) both map to 5, which is listed once, in query order.
            long mainId = row.getLong("mid") == 0L ? row.getLong("id") : row.getLong("mid");
            if (!mainIds.contains(mainId)) {
                mainIds.add(mainId);
            }
        }
        return mainIds;
    }

    public static DynamicObject queryOne(Long id) {
        return STD_RSM_HELPER.queryOne(id);
    }

    /**
     * 重算简历所在人才库数（未分类人才库不计）
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        DynamicObject[] rows = STD_RSM_HELPER.query("id,talentpoolnum", new QFilter[] {new QFilter("id", "in", stdRsmIds)});
        for (DynamicObject row : rows) {
            // Issues one count query per resume and counts rows, not distinct pools. Example:
            // three reserve rows, one of them in pool 1010, give talentpoolnum 2.
            int count = RESERVE_HELPER.query("id", new QFilter[] {new QFilter("stdrsm", "=", row.getLong("id")),
                new QFilter("talentpool", "!=", UNCLASSIFIED_POOL)}).length;
            row.set("talentpoolnum", count);
        }
        STD_RSM_HELPER.save(rows);
    }

    public static void updateModifyTime(List<Long> stdRsmIds) {
        DynamicObject[] rows = STD_RSM_HELPER.query("id,modifytime", new QFilter[] {new QFilter("id", "in", stdRsmIds)});
        // One timestamp is shared by all rows, so a batch gets identical modify times.
        Date now = new Date();
        for (DynamicObject row : rows) {
            row.set("modifytime", now);
        }
        STD_RSM_HELPER.save(rows);
    }

    /**
     * 简历（含 id 与所列字段）
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> ids, String selectFields) {
        // selectFields is appended after "id, ", so it must be a comma-separated field list;
        // "phone, email" becomes "id, phone, email".
        return STD_RSM_HELPER.query("id, " + selectFields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIds) {
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        // Keyed by resume id in query order; only id, fullname and number are selected.
        for (DynamicObject stdRsm : batchQuerySelectFieldsyById(stdRsmIds, "fullname, number")) {
            map.put(stdRsm.getLong("id"), stdRsm);
        }
        return map;
    }

    /**
     * 用户（id、名称、邮箱）
     */
    public static DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        // The loaded collection is turned into an array for callers that expect DynamicObject[].
        return ORM.load("bos_user", new QFilter[] {new QFilter("id", "in", userIds)}, null, 0).toArray(new DynamicObject[0]);
    }

    /**
     * 发送成功后记下候选人的激活信息：最近的联系操作、时间与累计次数
     */
    public static void updateStdRsmActivationInfo(String btnNum, List<Long> stdRsmIds) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("id", "in", stdRsmIds)});
        // Each resume records the button number, its own timestamp, and its activatecount raised
        // by one per call.
        for (DynamicObject stdRsm : stdRsms) {
            stdRsm.set("activatetype", btnNum);
            stdRsm.set("activatetime", new Date());
            stdRsm.set("activatecount", stdRsm.getInt("activatecount") + 1);
        }
        ORM.save(stdRsms);
    }
}
