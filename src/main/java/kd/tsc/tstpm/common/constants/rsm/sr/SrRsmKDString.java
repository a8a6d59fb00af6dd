/*
 * Supplies the localized texts of the application-resume pages, one static method per text. Each
 * method calls ResManager.loadKDString with the Chinese default text, a resource key made of
 * SrRsmKDString_ and the method name, and the shared project name. The text is therefore looked up
 * on every call rather than fixed when the class loads. Texts that contain %s are templates the
 * caller fills with String.format.
 */
package kd.tsc.tstpm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘简历多语言文本
 */
public class SrRsmKDString {

    /**
     * Resource project under which every key in this class is looked up; changing it moves all
     * lookups at once.
     */
    private static final String PROJECT = "tsc-tstpm-common";

    /**
     * Only static lookups are offered, so no instance is ever created.
     */
    private SrRsmKDString() {
    }

    public static String addNewSuccess() {
        return ResManager.loadKDString("新增成功。", "SrRsmKDString_addNewSuccess", PROJECT);
    }

    public static String addNewSuccessBlackList() {
        return ResManager.loadKDString("新增成功，该候选人在黑名单中。", "SrRsmKDString_addNewSuccessBlackList", PROJECT);
    }

    public static String addRsmTitle() {
        return ResManager.loadKDString("完善简历", "SrRsmKDString_addRsmTitle", PROJECT);
    }

    /**
     * Template with three %s slots in the order total, succeeded, failed; for example,
     * String.format with 1, 1, 0 gives 共1份简历，成功1份，失败0份。
     */
    public static String addSuccessFailSta() {
        return ResManager.loadKDString("共%s份简历，成功%s份，失败%s份。", "SrRsmKDString_addSuccessFailSta", PROJECT);
    }

    public static String addToTalentPool() {
        return ResManager.loadKDString("加入人才库", "SrRsmKDString_addToTalentPool", PROJECT);
    }

    public static String candidate() {
        return ResManager.loadKDString("候选人", "SrRsmKDString_candidate", PROJECT);
    }

    public static String confirmSubmit() {
        return ResManager.loadKDString("确认提交简历？", "SrRsmKDString_confirmSubmit", PROJECT);
    }

    public static String coverOldRsmTips() {
        return ResManager.loadKDString("确认用新简历覆盖原有简历？", "SrRsmKDString_coverOldRsmTips", PROJECT);
    }

    public static String deleteSuccess() {
        return ResManager.loadKDString("删除成功。", "SrRsmKDString_deleteSuccess", PROJECT);
    }

    public static String eduExp() {
        return ResManager.loadKDString("教育经历", "SrRsmKDString_eduExp", PROJECT);
    }

    public static String emailError() {
        return ResManager.loadKDString("邮箱格式不正确。", "SrRsmKDString_emailError", PROJECT);
    }

    public static String emailLengthError() {
        return ResManager.loadKDString("邮箱长度超出限制。", "SrRsmKDString_emailLengthError", PROJECT);
    }

    public static String fileNameTooLength() {
        return ResManager.loadKDString("文件名过长。", "SrRsmKDString_fileNameTooLength", PROJECT);
    }

    public static String langAblExp() {
        return ResManager.loadKDString("语言能力", "SrRsmKDString_langAblExp", PROJECT);
    }

    /**
     * The add-candidate page shows this as a page tip when a parsed row's full name is cleared,
     * not as that row's result.
     */
    public static String nameNull() {
        return ResManager.loadKDString("姓名不能为空。", "SrRsmKDString_nameNull", PROJECT);
    }

    /**
     * Shown as a tip when candidates are submitted before a position is chosen.
     */
    public static String needPosition() {
        return ResManager.loadKDString("请选择应聘职位。", "SrRsmKDString_needPosition", PROJECT);
    }

    public static String no() {
        return ResManager.loadKDString("否", "SrRsmKDString_no", PROJECT);
    }

    public static String phoneError() {
        return ResManager.loadKDString("手机号格式不正确。", "SrRsmKDString_phoneError", PROJECT);
    }

    public static String phoneOrEmailMust() {
        return ResManager.loadKDString("手机号和邮箱至少填写一项。", "SrRsmKDString_phoneOrEmailMust", PROJECT);
    }

    public static String pleaseUploadRsm() {
        return ResManager.loadKDString("请上传简历。", "SrRsmKDString_pleaseUploadRsm", PROJECT);
    }

    public static String pleaseWait() {
        return ResManager.loadKDString("正在处理，请稍候。", "SrRsmKDString_pleaseWait", PROJECT);
    }

    public static String preDelRsmTips() {
        return ResManager.loadKDString("确认删除该简历？", "SrRsmKDString_preDelRsmTips", PROJECT);
    }

    public static String prjExp() {
        return ResManager.loadKDString("项目经验", "SrRsmKDString_prjExp", PROJECT);
    }

    public static String reAnalysis() {
        return ResManager.loadKDString("重新解析", "SrRsmKDString_reAnalysis", PROJECT);
    }

    /**
     * Asked as a Yes/No confirm when the add-candidate page is closed while it still holds parsed
     * rows.
     */
    public static String rsmCloseTips() {
        return ResManager.loadKDString("数据已修改，确认放弃修改并关闭？", "SrRsmKDString_rsmCloseTips", PROJECT);
    }

    public static String rsmDeleteTips() {
        return ResManager.loadKDString("确认删除该经历？", "SrRsmKDString_rsmDeleteTips", PROJECT);
    }

    /**
     * The limit is not part of the text: the caller fills the %s slot, so 20 yields 最多上传20份简历。,
     * and the method name does not bind the value.
     */
    public static String rsmMost20() {
        return ResManager.loadKDString("最多上传%s份简历。", "SrRsmKDString_rsmMost20", PROJECT);
    }

    public static String rsmPreview() {
        return ResManager.loadKDString("简历预览", "SrRsmKDString_rsmPreview", PROJECT);
    }

    public static String saveSuccess() {
        return ResManager.loadKDString("保存成功。", "SrRsmKDString_saveSuccess", PROJECT);
    }

    /**
     * Message for an experience whose start date falls after its end date.
     */
    public static String startMustThanEndDate() {
        return ResManager.loadKDString("开始日期不能晚于结束日期。", "SrRsmKDString_startMustThanEndDate", PROJECT);
    }

    public static String update() {
        return ResManager.loadKDString("更新", "SrRsmKDString_update", PROJECT);
    }

    public static String updateFail() {
        return ResManager.loadKDString("更新失败。", "SrRsmKDString_updateFail", PROJECT);
    }

    /**
     * Logged as a success message once a repeated application's resume has been overwritten.
     */
    public static String updateSuccess() {
        return ResManager.loadKDString("更新成功。", "SrRsmKDString_updateSuccess", PROJECT);
    }

    public static String viewCandidate() {
        return ResManager.loadKDString("查看候选人", "SrRsmKDString_viewCandidate", PROJECT);
    }

    public static String viewHisRsm() {
        return ResManager.loadKDString("查看历史简历", "SrRsmKDString_viewHisRsm", PROJECT);
    }

    public static String workExp() {
        return ResManager.loadKDString("工作经历", "SrRsmKDString_workExp", PROJECT);
    }

    public static String workRelaExp() {
        return ResManager.loadKDString("社会关系", "SrRsmKDString_workRelaExp", PROJECT);
    }

    public static String yes() {
        return ResManager.loadKDString("是", "SrRsmKDString_yes", PROJECT);
    }
}
