/*
 * For each recycle-bin record, sets the referenced resume back to the effecting status, stamps the
 * current user and time, saves it and deletes the recycle record. Records without a resume add a
 * validation error and are skipped. The operation succeeds only when no errors were recorded, and
 * otherwise joins the error messages into the result message.
 */
package kd.tsc.tstpm.business.domain.stdrsm.operation;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 恢复回收站中的简历（操作 recover）：简历恢复为生效状态，离开回收站
 */
public class StdRsmRecoverOperation implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        for (DynamicObject recycle : dataEntities) {
            // A null recycle record and a missing resume reference both lead to the same error.
            DynamicObject stdRsm = recycle == null ? null : recycle.getDynamicObject("stdrsm");
            if (stdRsm == null) {
                result.getValidateResult().addError(ResManager.loadKDString("简历不存在，无法恢复。",
                    "StdRsmRecoverOperation_0", "tsc-tstpm-business"));
                continue;
            }
            stdRsm.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            stdRsm.set("modifier", RequestContext.get().getCurrUserId());
            stdRsm.set("modifytime", new Date());
            // The resume is saved before its recycle record is deleted, and each record is handled
            // on its own, so earlier recoveries stand when a later one fails.
            ORM.save(new DynamicObject[] {stdRsm});
            ORM.delete(entity, new Object[] {recycle.getPkValue()});
            result.getSuccessPkIds().add(recycle.getPkValue());
        }
        // Example: three records with one missing resume recover two, yet the result is
        // unsuccessful and its message is that one error.
        result.setSuccess(result.getValidateResult().errorSize() == 0);
        if (!result.isSuccess()) {
            result.setMessage(String.join("\n", result.getValidateResult().getErrors()));
        }
    }
}
