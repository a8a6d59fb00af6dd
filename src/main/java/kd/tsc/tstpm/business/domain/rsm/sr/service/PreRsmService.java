/*
 * Pushes values from the résumé editing page into its parent preview page. The basic refresh
 * copies header fields straight from the model. The education and work refreshes first rebuild the
 * derived header from experiences cached on the page.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 如果是两页版UI进来的，更新二级页面（简历预览页 tstpm_previewresume）
 */
public class PreRsmService {

    private PreRsmService() {
    }

    public static void refreshPreViewOfBasic(IFormView resumeView, IDataModel model) {
        copyToPreview(resumeView, model.getDataEntity(), "fullname", "age", "gender", "photo", "workingyears");
    }

    public static void refreshPreViewOfEdu(IFormView resumeView, IDataModel model) {
        copyToPreview(resumeView, derive(resumeView, model, "tstpm_srrsmeduexp"), "highesteduschool", "highesteducation",
            "highestspecialty");
    }

    public static void refreshPreViewOfWork(IFormView resumeView, IDataModel model) {
        copyToPreview(resumeView, derive(resumeView, model, "tstpm_srrsmworkexp"), "recentcompany", "recentposition");
    }

    /**
     * 由页面缓存中的经历汇总到简历上
     */
    private static DynamicObject derive(IFormView resumeView, IDataModel model, String entity) {
        // Only the one experience entity is loaded from the page cache before
        // RsmService.handlerRsmExpInfo derives the header from it.
        AppResumeBo bo = new AppResumeBo(model.getDataEntity());
        bo.setEntry(entity, ResumeUtilsHelper.deserializeDynamicObject(resumeView.getPageCache(), entity));
        RsmService.handlerRsmExpInfo(bo);
        return bo.getRsm();
    }

    private static void copyToPreview(IFormView resumeView, DynamicObject rsm, String... fields) {
        IFormView preview = resumeView.getParentView();
        // Does nothing unless the parent view is the preview page, so the refresh methods can be
        // called from any host page.
        if (preview == null || !"tstpm_previewresume".equals(preview.getEntityId())) {
            return;
        }
        IDataModel model = preview.getModel();
        model.beginInit();
        for (String field : fields) {
            // Fields the preview entity lacks are skipped instead of failing.
            if (model.getDataEntityType().getProperty(field) != null) {
                model.setValue(field, rsm.get(field));
            }
        }
        model.endInit();
    }
}
