// Replacement for the recruiting base data's TSCBaseKDString (kd.tsc.tsrbd, a sibling module): shared texts.
package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class TSCBaseKDString {

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "TSCBaseKDString_0", "tsc-tsrbd-common", new Object[0]);
    }
}
