/*
 * Submit operation for entered résumés that changes no data: execute reports success only.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 录入简历的提交：页面数据不直接入库，提交后由插件交给添加简历服务保存（简历、投递、标准简历、应聘档案）
 */
public class RsmSubmitOp implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // Success is set whatever data entities are passed in; they are neither read nor saved.
        result.setSuccess(true);
    }
}
