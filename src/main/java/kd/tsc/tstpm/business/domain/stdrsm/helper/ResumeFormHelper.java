/*
 * Opens forms around a resume page: modal records, sub-pages inside containers of the current
 * page, the original resume and recycled resumes. Sub-pages built through showParameter get a page
 * id made of their form id plus the parent's page id. They copy the parent's id, datastatus,
 * isSimpleStdRsm and bizappid params when set, and carry a page_type. Their page id is stored in
 * the parent cache under formId + "pageid", so it can be read back later for getView.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.FormShowParameter;
import kd.tsc.tstpm.common.enums.MainPageTypeEnum;

/**
 * 简历相关页面的打开
 */
public class ResumeFormHelper {

    private ResumeFormHelper() {
    }

    /**
     * 以模态方式打开一条记录，关闭时回调 plugin
     */
    public static void openSaveModalPage(IFormPlugin plugin, IFormView view, String formId, long id, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(id);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The form id doubles as the callback action id, so the plugin's close handler can tell
        // which form returned.
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }

    /**
     * 在 targetKey 中加载子页面，传入简历参数，页面 id 缓存在 formId + "pageid"
     */
    public static void loadPage(IFormView view, String formId, String targetKey) {
        showInContainer(view, formId, targetKey, MainPageTypeEnum.STD_RSM);
    }

    /**
     * 招聘共享中心（tsrsc）的头部卡片
     */
    public static void loadHeadPage(IFormView view, String formId, String targetKey) {
        // Differs from loadPage only in the page_type it passes.
        showInContainer(view, formId, targetKey, MainPageTypeEnum.STD_RSCRSM);
    }

    public static void loadTabPage(IFormView view, String formId, String tabKey) {
        // Same as loadPage, with a tab key as the target.
        showInContainer(view, formId, tabKey, MainPageTypeEnum.STD_RSM);
    }

    /**
     * 右下角展示人才洞察
     */
    public static void loadRightDownPage(IFormView view) {
        // The page id is cached under tstpm_talentinsightpageid.
        loadPage(view, "tstpm_talentinsight", "rightdown");
    }

    /**
     * 在原始简历页签中预览简历原件
     */
    public static void showResumeORForm(IFormView view, long stdRsmId) {
        FormShowParameter parameter = showParameter(view, "tstpm_originalresume", "tabpageapor", MainPageTypeEnum.STD_RSM);
        // Reads resumestoadd from the resume record and passes it to the original-resume page; the
        // resume must exist.
        parameter.setCustomParam("resumestoadd", StdRsmServiceHelper.getStdRsmDy(stdRsmId).getString("resumestoadd"));
        view.showForm(parameter);
    }

    /**
     * 查看回收站中的简历
     */
    public static void openShowRecycleFrom(IFormView view, Long recycledId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tstpm_stdrsmrecycle");
        parameter.setPkId(recycledId);
        parameter.setStatus(OperationStatus.VIEW);
        // Opens in a new main tab in view mode, not inside a container.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    private static void showInContainer(IFormView view, String formId, String targetKey, MainPageTypeEnum pageType) {
        view.showForm(showParameter(view, formId, targetKey, pageType));
    }

    private static FormShowParameter showParameter(IFormView view, String formId, String targetKey,
        MainPageTypeEnum pageType) {
        FormShowParameter parent = view.getFormShowParameter();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Adding the parent's page id keeps each parent's child page separate, and reopening the
        // same form in the same parent gives the same id.
        parameter.setPageId(formId + view.getPageId());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // Params the parent lacks are left unset rather than copied as null.
        for (String key : new String[] {"id", "datastatus", "isSimpleStdRsm", "bizappid"}) {
            if (parent.getCustomParam(key) != null) {
                parameter.setCustomParam(key, parent.getCustomParam(key));
            }
        }
        parameter.setCustomParam("page_type", pageType.getType());
        // For example, tstpm_originalresume is cached under tstpm_originalresumepageid.
        view.getPageCache().put(formId + "pageid", parameter.getPageId());
        return parameter;
    }

    /**
     * 在容器 targetKey 中打开 formId 的参数，带自定义参数
     */
    public static FormShowParameter openFormInContainer(Map<String, Object> customParams, String formId, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Unlike showParameter, nothing is copied from a parent page and no page id is set; the
        // caller must pass the result to showForm.
        parameter.setCustomParams(customParams);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        return parameter;
    }
}
