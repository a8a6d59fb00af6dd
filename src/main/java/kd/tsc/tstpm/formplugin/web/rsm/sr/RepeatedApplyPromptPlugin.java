/*
 * Backs a prompt page with two buttons. One opens the earlier application file in a new main tab.
 * The other asks the user to confirm covering the old resume and, only on Yes, returns the string
 * "coverhisresume" to the parent and closes the prompt.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

public class RepeatedApplyPromptPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject event) {
        this.addClickListeners("btnupdate", "btnviewappfile");
    }

    @Override
    public void click(EventObject event) {
        if (event.getSource() instanceof Control) {
            Control control = (Control) event.getSource();
            String key = control.getKey();
            switch (key) {
                case "btnupdate":
                    // The callback id "updateResume" must match the check in confirmCallBack.
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("updateResume", this);
                    this.getView().showConfirm(SrRsmKDString.coverOldRsmTips(), MessageBoxOptions.OKCancel,
                            confirmCallBacks);
                    break;
                case "btnviewappfile":
                    this.showAppFileForm();
                    break;
                default:
                    break;
            }
        }
    }

    private void showAppFileForm() {
        // 查看应聘文件
        String repeatAppFileId = (String) this.getView().getFormShowParameter().getCustomParam("repeatAppFileId");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tssrm_appfile_view");
        showParameter.setPkId(Long.valueOf(repeatAppFileId));
        showParameter.setPermissionItemId("47150e89000000ac");
        showParameter.setPermissionEntityId("tssrm_appfile_view");
        this.getView().showForm(showParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("updateResume".equals(messageBoxClosedEvent.getCallBackId())) {
            // Any other result leaves the prompt open and returns nothing to the parent.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // The parent receives a plain String here, not a map.
                this.getView().returnDataToParent("coverhisresume");
                this.getView().close();
            }
        }
    }
}
