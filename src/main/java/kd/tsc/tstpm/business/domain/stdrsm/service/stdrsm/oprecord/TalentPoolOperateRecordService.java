package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库操作记录
 */
public class TalentPoolOperateRecordService {

    private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();

    private static final String OP_RESERVE = "1";

    public static TalentPoolOperateRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 为保存成功的储备记录写入“储备”操作记录
     */
    public void reserveOpRecord(DynamicObject[] reserveRecords, OperationResult saveResult) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_talentpoolop");
        List<DynamicObject> records = new ArrayList<>(reserveRecords.length);
        for (DynamicObject reserve : reserveRecords) {
            if (saveResult.getSuccessPkIds().contains(reserve.getPkValue())) {
                DynamicObject record = helper.generateEmptyDynamicObject();
                record.set("stdrsm", reserve.getLong("stdrsm"));
                record.set("talpool", reserve.getLong("talpool"));
                record.set("optype", OP_RESERVE);
                record.set("operator", RequestContext.get().getCurrUserId());
                record.set("optime", new Date());
                records.add(record);
            }
        }
        ORM.save(records.toArray(new DynamicObject[0]));
    }
}
