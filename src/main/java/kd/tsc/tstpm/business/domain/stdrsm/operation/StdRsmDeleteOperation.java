/*
 * Soft-deletes one resume named by the option variable stdrsm. It sets datastatus to deleted and
 * stamps the current user and time, then builds a tstpm_stdrsmrecycle record that copies name,
 * phone, email and working years and references the resume with deleter and delete time. Both
 * records are saved together, after which every tstpm_reservere and tstpm_attention row pointing
 * at the resume is deleted; dataEntities are not used.
 */
package kd.tsc.tstpm.business.domain.stdrsm.operation;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 删除标准简历（操作 delete，简历 id 在选项 stdrsm 中）：简历标记为已删除并移入简历回收站，从人才库与关注中移除
 */
public class StdRsmDeleteOperation implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        long stdRsmId = Long.parseLong(option.getVariableValue("stdrsm"));
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, "tstpm_stdrsm");
        // One timestamp serves both modifytime and deletetime so the two records agree.
        Date now = new Date();
        stdRsm.set("datastatus", ResumeHisDataStatusEnum.DELETED.getStatus());
        stdRsm.set("modifier", RequestContext.get().getCurrUserId());
        stdRsm.set("modifytime", now);
        DynamicObject recycle = new HRBaseServiceHelper("tstpm_stdrsmrecycle").generateEmptyDynamicObject();
        for (String field : new String[] {"fullname", "phone", "email", "workingyears"}) {
            recycle.set(field, stdRsm.get(field));
        }
        recycle.set("stdrsm", stdRsmId);
        recycle.set("deleter", RequestContext.get().getCurrUserId());
        recycle.set("deletetime", now);
        // Resume and recycle record are saved in one call, before any linked rows are removed.
        ORM.save(new DynamicObject[] {stdRsm, recycle});
        for (String linked : new String[] {"tstpm_reservere", "tstpm_attention"}) {
            // Ids are queried and then deleted; with no matching rows the array is empty.
            ORM.delete(linked, ORM.queryIds(linked, new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, null, 0).toArray());
        }
        result.getSuccessPkIds().add(stdRsmId);
    }
}
