package kd.tsc.tstpm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历多语言文本
 */
public class SrRsmKDString {

    private static final String PROJECT = "tsc-tstpm-common";

    private SrRsmKDString() {
    }

    public static String workRelaExp() {
        return ResManager.loadKDString("社会关系", "SrRsmKDString_0", PROJECT);
    }

    public static String eduExp() {
        return ResManager.loadKDString("教育经历", "SrRsmKDString_1", PROJECT);
    }

    public static String langAblExp() {
        return ResManager.loadKDString("语言能力", "SrRsmKDString_2", PROJECT);
    }

    public static String workExp() {
        return ResManager.loadKDString("工作经历", "SrRsmKDString_3", PROJECT);
    }

    public static String prjExp() {
        return ResManager.loadKDString("项目经历", "SrRsmKDString_4", PROJECT);
    }

    public static String confirmSubmit() {
        return ResManager.loadKDString("提交后简历将更新，确认提交吗？", "SrRsmKDString_5", PROJECT);
    }
}
