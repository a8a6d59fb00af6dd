/*
 * Marks the selected unallocated résumés with status C, reports each one as succeeded and saves
 * them all together.
 */
package kd.tsc.tstpm.business.domain.rsm.unallocate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;

/**
 * 操作“不合适”（discardpos）：把待分配简历标为不合适，不再出现在待分配列表
 */
public class DiscardRsmOp implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        for (DynamicObject rsm : dataEntities) {
            rsm.set("allocstatus", AssignPositionHelper.DISCARDED);
            // Every row is reported as succeeded before the save; no row is skipped or validated.
            result.getSuccessPkIds().add(rsm.getPkValue());
        }
        // All rows are written in one save call after the loop.
        ORM.save(dataEntities);
    }
}
