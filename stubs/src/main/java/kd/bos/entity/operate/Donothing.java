// Stand-in for the platform's Donothing operation (kd.bos): an operation with no platform work.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

/** Named in a form's metadata under "operations" (e.g. a dialog's "save"), the key stores nothing: its plugins do the work. */
public class Donothing extends FormOperate implements IOperation {
    public Donothing() {
        super(null, null);
    }

    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }

    public LocaleString getSuccessMsg() {
        return new LocaleString("操作成功");
    }

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // no platform work
    }
}
