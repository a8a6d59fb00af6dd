// Replacement for the recruiting base data's LabelDataHelper (kd.tsc.tsrbd, a sibling module): the label (tag)
// panel of a resume and the label dialogs; the labelling service is not at hand, so the pages record what they show.
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;

import kd.bos.form.IFormView;
import kd.bos.mvc.base.AbstractFormView;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;

public class LabelDataHelper {
    private LabelDataHelper() {
    }

    public static void showAppRsmDefaultLabelPage(IFormView view, AiInsightParamEntity param) {
        ((AbstractFormView) view).record("labels in " + param.getTargetKey() + ": " + param);
    }

    /** The labels (tsrbd_label) put on those kinds of object, narrowed by extra. */
    public static DynamicObject[] getLabelsByObjType(List<Long> tagObjTypeIds, QFilter extra) {
        return kd.bos.orm.ORM.load("tsrbd_label", new QFilter[] {getLabelQfilter(tagObjTypeIds), extra}, "name", 0)
            .toArray(new DynamicObject[0]);
    }

    public static QFilter getLabelQfilter(List<Long> tagObjTypeIds) {
        return new QFilter("tagobjtype", "in", tagObjTypeIds);
    }

    public static void showAppRsmPortraitPage(IFormView view, Long sourceVid, Long tagObjTypeId) {
        view.showForm(labelPage("tsrbd_rsmportrait", sourceVid, tagObjTypeId, ShowType.MainNewTabPage));
    }

    public static void showAddLabelPage(IFormPlugin plugin, IFormView view, List<Long> ids, Long tagObjTypeId, String scene) {
        showTagPage(plugin, view, ids, tagObjTypeId, scene, "tsrbd_addtag");
    }

    public static void showRemoveLabelPage(IFormPlugin plugin, IFormView view, List<Long> ids, Long tagObjTypeId, String scene) {
        showTagPage(plugin, view, ids, tagObjTypeId, scene, "tsrbd_removetag");
    }

    private static void showTagPage(IFormPlugin plugin, IFormView view, List<Long> ids, Long tagObjTypeId, String scene, String formId) {
        FormShowParameter p = labelPage(formId, ids, tagObjTypeId, ShowType.Modal);
        p.setCustomParam("scene", scene);
        p.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(p);
    }

    private static FormShowParameter labelPage(String formId, Object ids, Long tagObjTypeId, ShowType type) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setCustomParam("id", ids);
        p.setCustomParam("type", tagObjTypeId);
        p.getOpenStyle().setShowType(type);
        return p;
    }

    /** The label dialog has stored the labels itself; the page is told the result. */
    public static void handleCloseCallBack(ClosedCallBackEvent e, IFormView view) {
        view.showSuccessNotification(String.valueOf(e.getReturnData()));
    }
}
