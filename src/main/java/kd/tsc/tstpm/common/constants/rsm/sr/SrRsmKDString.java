package kd.tsc.tstpm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘简历多语言文本
 */
public class SrRsmKDString {

    private static final String PROJECT = "tsc-tstpm-common";

    public static String addSuccessFailSta() {
        return ResManager.loadKDString("共%s份简历，添加成功%s份，添加失败%s份", "SrRsmKDString_0", PROJECT);
    }

    public static String addToTalentPool() {
        return ResManager.loadKDString("添加至人才库", "SrRsmKDString_1", PROJECT);
    }

    public static String coverOldRsmTips() {
        return ResManager.loadKDString("确定用本次解析的简历覆盖候选人原有的简历吗？", "SrRsmKDString_2", PROJECT);
    }

    public static String deleteSuccess() {
        return ResManager.loadKDString("删除成功。", "SrRsmKDString_3", PROJECT);
    }

    public static String emailError() {
        return ResManager.loadKDString("邮箱格式不正确。", "SrRsmKDString_4", PROJECT);
    }

    public static String emailLengthError() {
        return ResManager.loadKDString("邮箱长度超过限制。", "SrRsmKDString_5", PROJECT);
    }

    public static String fileNameTooLength() {
        return ResManager.loadKDString("文件名过长。", "SrRsmKDString_6", PROJECT);
    }

    public static String nameNull() {
        return ResManager.loadKDString("姓名不能为空。", "SrRsmKDString_7", PROJECT);
    }

    public static String needPosition() {
        return ResManager.loadKDString("请选择应聘职位。", "SrRsmKDString_8", PROJECT);
    }

    public static String phoneError() {
        return ResManager.loadKDString("手机号码格式不正确。", "SrRsmKDString_9", PROJECT);
    }

    public static String phoneOrEmailMust() {
        return ResManager.loadKDString("手机号码和邮箱至少填写一项。", "SrRsmKDString_10", PROJECT);
    }

    public static String pleaseUploadRsm() {
        return ResManager.loadKDString("请先上传简历。", "SrRsmKDString_11", PROJECT);
    }

    public static String pleaseWait() {
        return ResManager.loadKDString("正在处理，请稍候...", "SrRsmKDString_12", PROJECT);
    }

    public static String preDelRsmTips() {
        return ResManager.loadKDString("确定删除该简历吗？", "SrRsmKDString_13", PROJECT);
    }

    public static String reAnalysis() {
        return ResManager.loadKDString("重新解析", "SrRsmKDString_14", PROJECT);
    }

    public static String rsmCloseTips() {
        return ResManager.loadKDString("还有未提交的简历，确定关闭吗？", "SrRsmKDString_15", PROJECT);
    }

    public static String rsmDeleteTips() {
        return ResManager.loadKDString("确定删除该简历吗？", "SrRsmKDString_16", PROJECT);
    }

    public static String rsmMost20() {
        return ResManager.loadKDString("一次最多上传%s份简历。", "SrRsmKDString_17", PROJECT);
    }

    public static String rsmPreview() {
        return ResManager.loadKDString("预览", "SrRsmKDString_18", PROJECT);
    }

    public static String update() {
        return ResManager.loadKDString("更新", "SrRsmKDString_19", PROJECT);
    }

    public static String updateSuccess() {
        return ResManager.loadKDString("更新成功。", "SrRsmKDString_20", PROJECT);
    }

    public static String viewCandidate() {
        return ResManager.loadKDString("查看候选人", "SrRsmKDString_21", PROJECT);
    }

    public static String viewHisRsm() {
        return ResManager.loadKDString("查看已有应聘", "SrRsmKDString_22", PROJECT);
    }
}
