/*
 * Saves the experience records passed to the operation, then creates a history version of each
 * record's parent resume, found through its stdrsm field, and reports each record as successful.
 */
package kd.tsc.tstpm.business.domain.stdrsm.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/**
 * 保存简历的经历分录，并把简历存为新的历史版本
 */
public class StdRsmEntrySaveOp implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // Saved first so every version created below includes them; several entries of one resume
        // produce one version per entry.
        ORM.save(dataEntities);
        for (DynamicObject entry : dataEntities) {
            HistoryServiceHelper.createVersion(entry.getLong("stdrsm"));
            result.getSuccessPkIds().add(entry.getPkValue());
        }
    }
}
