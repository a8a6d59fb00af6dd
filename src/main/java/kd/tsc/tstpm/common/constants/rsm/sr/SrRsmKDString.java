package kd.tsc.tstpm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历的多语言文本
 */
public class SrRsmKDString {

    private SrRsmKDString() {
    }

    public static String phoneError() {
        return ResManager.loadKDString("手机号格式不正确", "SrRsmKDString_0", "tsc-tstpm-common");
    }
}
