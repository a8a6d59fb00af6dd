/*
 * Operation that reads the resume id and version id from the option variables stdrsm and vid,
 * hands them to HistoryServiceHelper.setCurrentVersion and reports the resume id as successful;
 * dataEntities are not used.
 */
package kd.tsc.tstpm.business.domain.stdrsm.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/**
 * 引用历史版本（选项 vid）生成简历（选项 stdrsm）的最新版本，作为显示版本
 */
public class SetShowVersionOp implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // Both option values must be decimal strings or parsing throws before any change is made.
        long stdRsmId = Long.parseLong(option.getVariableValue("stdrsm"));
        HistoryServiceHelper.setCurrentVersion(stdRsmId, Long.parseLong(option.getVariableValue("vid")));
        result.getSuccessPkIds().add(stdRsmId);
    }
}
