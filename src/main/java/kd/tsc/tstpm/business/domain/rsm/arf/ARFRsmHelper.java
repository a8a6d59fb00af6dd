/*
 * Helper for the application registration form resume page. Most methods pass straight through to
 * RsmHelper for the experience edit pages. `reloadExpList` loads four experience lists into their
 * panels and then adds a certificate list. Unlike `RsmHelper.reloadExpList`, it has no
 * work-relation list and adds certificates.
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

/**
 * 应聘登记表简历：经历与证书列表，经历表单同应聘简历
 */
public class ARFRsmHelper {

    /**
     * Each pair is an experience entity and the container key it loads into, in display order.
     * `RsmHelper.reloadRsmExpView` builds the list form id from the page's own entity id plus
     * "explist".
     */
    private static final String[][] EXP_LISTS = {{"tstpm_srrsmeduexp", "flexpanelcontent_eduexp"},
        {"tstpm_srrsmlangabl", "flexpanelcontent_langexp"}, {"tstpm_srrsmworkexp", "flexpanelcontent_workexp"},
        {"tstpm_srrsmprjexp", "flexpanelcontent_prjexp"}};

    private ARFRsmHelper() {
    }

    public static void setExpEditDataModel(BizDataEventArgs e, IFormView view, String entityId) {
        RsmHelper.setExpEditDataModel(e, view, entityId);
    }

    public static boolean dealDateTime(IDataModel model) {
        return RsmHelper.dealDateTime(model);
    }

    public static void handleRsmExpAfterBindData(IFormView view) {
        RsmHelper.handleRsmExpAfterBindData(view);
    }

    public static void handleExpEditPropertyChange(PropertyChangedArgs e, IFormView view) {
        RsmHelper.handleExpEditPropertyChange(e, view);
    }

    public static void rsmExpListPackageData(PackageDataEvent e, IFormView listView) {
        RsmHelper.rsmExpListPackageData(e, listView);
    }

    /**
     * 教育、语言、工作、项目经历列表及证书列表
     */
    public static void reloadExpList(IFormView view) {
        // Whatever id the page record holds, including 0, goes to every list as the "rsm_id"
        // custom parameter.
        long rsmId = view.getModel().getDataEntity().getLong("id");
        for (String[] list : EXP_LISTS) {
            RsmHelper.reloadRsmExpView(list[0], list[1], rsmId, view);
        }
        // The certificate list uses a fixed list form and bill form. It passes only "rsm_id" and
        // no "dataSource" parameter.
        ListShowParameter certs = new ListShowParameter();
        certs.setFormId("tstpm_srscarfmrsmcertlist");
        certs.setBillFormId("tstpm_srscarfmrsmcert");
        certs.getOpenStyle().setShowType(ShowType.InContainer);
        certs.getOpenStyle().setTargetKey("flexpanelcontent_crt");
        certs.setCustomParam("rsm_id", String.valueOf(rsmId));
        view.showForm(certs);
    }
}
