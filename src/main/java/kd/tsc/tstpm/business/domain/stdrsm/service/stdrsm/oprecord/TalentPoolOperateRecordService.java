/*
 * Writes talent pool operation records to tstpm_talentpooloprec for reserve and remove actions.
 * newRecord stamps each record with the current user and the current time. The singleton holds
 * only the entity helpers and constants, so no state carries over between calls.
 * removePrePrivateTalPoo lets callers drop private pools from a list before recording.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库操作记录（储备、移除）
 */
public class TalentPoolOperateRecordService {

    private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();
    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("tstpm_talentpooloprec");
    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    private static final String RESERVE = "reserve";
    private static final String REMOVE = "remove";
    /**
     * Pool type value that marks a private pool.
     */
    private static final String PRIVATE_POOL = "B";

    public static TalentPoolOperateRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 去掉私有人才库：私有库的操作不记入公开可见的记录
     */
    public List<Long> removePrePrivateTalPoo(List<Long> talentPoolIds) {
        // Pools that do not exist or are private are dropped. The order follows the query result,
        // not the input list.
        List<Long> ids = new ArrayList<>();
        for (DynamicObject pool : POOL_HELPER.query("id,pooltype", new QFilter[] {new QFilter("id", "in", talentPoolIds),
            new QFilter("pooltype", "!=", PRIVATE_POOL)})) {
            ids.add(pool.getLong("id"));
        }
        return ids;
    }

    public void removeTalentPoolOp(List<Long> candidateIds, List<Long> talentPoolIds) {
        List<DynamicObject> records = new ArrayList<>();
        for (Long candidateId : candidateIds) {
            for (Long poolId : talentPoolIds) {
                // One record is made for every candidate and pool pair; for example, 2 candidates
                // and 3 pools give 6 records.
                records.add(newRecord(candidateId, poolId, REMOVE));
            }
        }
        RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    /**
     * 记录保存成功的储备
     */
    public void reserveOpRecord(DynamicObject[] reserveRecords, OperationResult saveResult) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject reserve : reserveRecords) {
            // Only reserve rows whose primary key the save reported as successful get a record, so
            // rows that failed to save are not logged.
            if (saveResult.getSuccessPkIds().contains(reserve.getPkValue())) {
                records.add(newRecord(reserve.getLong("stdrsm"), reserve.getLong("talentpool"), RESERVE));
            }
        }
        RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
    }

    private DynamicObject newRecord(Long candidateId, Long poolId, String opType) {
        DynamicObject record = RECORD_HELPER.generateEmptyDynamicObject();
        record.set("stdrsm", candidateId);
        record.set("talentpool", poolId);
        record.set("optype", opType);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("optime", new Date());
        return record;
    }
}
