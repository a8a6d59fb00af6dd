/*
 * Fills the title and detail fields from the custom parameters the opener set, and hides cancel
 * for an OK-only box. A click on either button closes the form, and only the confirm button
 * returns ok.
 */
package kd.tsc.tstpm.formplugin.web.common;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 选项框（ViewUtils.openOptionBox 打开）：显示标题与明细，确定时返回 "ok" 并关闭，取消时直接关闭
 */
public class OptionBoxPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("title", getView().getFormShowParameter().getCustomParam("title"));
        getModel().setValue("detail", getView().getFormShowParameter().getCustomParam("detail"));
        getView().setVisible(!"OK".equals(getView().getFormShowParameter().getCustomParam("options")), "btncancel");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            // The data goes to the parent before close, so the opener's close callback can tell
            // confirm (ok) from cancel (no data).
            getView().returnDataToParent("ok");
        }
        getView().close();
    }
}
