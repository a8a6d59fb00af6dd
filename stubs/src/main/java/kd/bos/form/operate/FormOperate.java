// Stand-in for the platform's FormOperate (kd.bos): an operation of a form (save, delete, refresh, ...).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
