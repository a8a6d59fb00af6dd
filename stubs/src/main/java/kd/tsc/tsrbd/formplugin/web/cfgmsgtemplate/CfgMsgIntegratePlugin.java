// Replacement for the message-template page's plugin (kd.tsc.tsrbd, a sibling module): fills the page's fields
// (channels, receiver, subject, content) from the custom params that its opener hands in.
package kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CfgMsgIntegratePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().beginInit();
        for (Map.Entry<String, Object> p : getView().getFormShowParameter().getCustomParams().entrySet()) {
            if (getModel().getProperty(p.getKey()) != null) {
                getModel().setValue(p.getKey(), p.getValue());
            }
        }
        getModel().endInit();
    }
}
