package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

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
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }
}
