/*
 * Validation checks for a standard resume, each returning an empty string when the check passes
 * and a localized message otherwise. stdRsmDeleteStateValidate is the base check: a null id, a
 * missing record and a datastatus equal to the deleted status all give the same message.
 * validateResumeDetailStatus, stdRsmDeleteDataStatusValidate and stdRsmDetailOpenValidate build on
 * that check. Several methods also show the message on the given view, as an error or tip
 * notification, before returning it. Every read of tstpm_stdrsm goes through one shared static
 * helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 标准简历状态校验：返回空表示通过，否则返回提示信息
 */
public class ResumeValidateHelper {

    /**
     * Shared by every tstpm_stdrsm lookup in this class.
     */
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private ResumeValidateHelper() {
    }

    /**
     * 简历不存在或已删除时返回提示
     */
    public static String stdRsmDeleteStateValidate(Long stdRsmId) {
        // A null id skips the query and is treated like a missing record; only the datastatus
        // field is read.
        DynamicObject stdRsm = stdRsmId == null ? null : STD_RSM_HELPER.queryOne("datastatus", stdRsmId);
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("简历已被删除。", "ResumeValidateHelper_0", "tsc-tstpm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 简历已删除，或状态与页面打开时（dataStatus）不同时返回提示
     */
    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        // The deletion check runs first, which guarantees the record exists before the next
        // query's result is dereferenced.
        String deleted = stdRsmDeleteStateValidate(stdRsmId);
        if (!deleted.isEmpty()) {
            return deleted;
        }
        String status = STD_RSM_HELPER.queryOne("datastatus", stdRsmId).getString("datastatus");
        // A null dataStatus skips the comparison, so only deletion is checked. Example: the page
        // was opened with status A and the record now holds B, so the "status changed, reopen"
        // message is returned.
        if (dataStatus != null && !dataStatus.equals(status)) {
            return ResManager.loadKDString("简历状态已变更，请重新打开。", "ResumeValidateHelper_1", "tsc-tstpm-business", new Object[0]);
        }
        return "";
    }

    /**
     * 简历已删除时在页面上提示并返回提示
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, long stdRsmId) {
        // The primitive id is boxed, so the null-id branch of the base check never applies here.
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (!message.isEmpty()) {
            view.showErrorNotification(message);
        }
        return message;
    }

    /**
     * 历史版本能否引用为最新版本：已是显示版本时在页面上提示并返回提示
     */
    public static String setShowVersion(IFormView view, long stdRsmId, long vid) {
        // Loads the whole record and compares sourcevid with the requested version id; a missing
        // record passes with an empty string.
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne(stdRsmId);
        if (stdRsm != null && stdRsm.getLong("sourcevid") == vid) {
            String message = ResManager.loadKDString("该版本已是当前显示版本。", "ResumeValidateHelper_2", "tsc-tstpm-business", new Object[0]);
            view.showTipNotification(message);
            return message;
        }
        return "";
    }

    /**
     * 候选人详情页打开前校验：id 缺失、不是数字或简历已删除时不能打开
     */
    public static String stdRsmDetailOpenValidate(FormShowParameter param) {
        Object id = param.getCustomParam("id");
        // The trimmed id must be digits only. " 123 " passes, while "-5", "12a" and "" get the
        // parameter-error message.
        if (id == null || !id.toString().trim().matches("\\d+")) {
            return ResManager.loadKDString("简历参数错误。", "ResumeValidateHelper_5", "tsc-tstpm-business", new Object[0]);
        }
        return stdRsmDeleteStateValidate(Long.parseLong(id.toString().trim()));
    }

    /**
     * 简历在招聘流程中（有应聘记录）时不能删除，提示显示在页面上
     */
    public static String stdRsmDeleteValidate(IFormView view, long stdRsmId) {
        // Only existence matters: any tspr_appfile row that references this resume blocks
        // deletion.
        if (new HRBaseServiceHelper("tspr_appfile").loadDynamicObject(new QFilter("stdrsm", "=", stdRsmId)) == null) {
            return "";
        }
        String message = ResManager.loadKDString("该简历正在招聘流程中，不能删除。", "ResumeValidateHelper_3",
            "tsc-tstpm-business", new Object[0]);
        view.showErrorNotification(message);
        return message;
    }

    /**
     * 回收站中的简历已恢复或不存在时不能查看，提示显示在页面上
     */
    public static String recycleResumeValidate(IFormView view, Long recycledId) {
        DynamicObject recycle = new HRBaseServiceHelper("tstpm_stdrsmrecycle").loadSingle(recycledId);
        // Passes only when the recycle record exists and still references a resume; both failing
        // cases share one message.
        if (recycle != null && recycle.getDynamicObject("stdrsm") != null) {
            return "";
        }
        String message = ResManager.loadKDString("简历已恢复或不存在。", "ResumeValidateHelper_4", "tsc-tstpm-business",
            new Object[0]);
        view.showErrorNotification(message);
        return message;
    }
}
