// Stand-in for the platform's Donothing operation (kd.bos): an operation with no platform work.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }

    public LocaleString getSuccessMsg() {
        return new LocaleString("操作成功");
    }
}
