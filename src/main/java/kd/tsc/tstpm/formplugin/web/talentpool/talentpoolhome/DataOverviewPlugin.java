/*
 * Fills three labels of the talent pool home overview after the form opens: afterCreateNewData
 * asks for a client callback named after this plugin with 100 passed as its delay, and
 * clientCallBack fetches the overview map and copies its resumetotalcount, jobintention and
 * repeatedresume values into the labels with the same keys.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;

/**
 * 人才库首页数据概览
 */
public class DataOverviewPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().addClientCallBack(this.getPluginName(), 100);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Callbacks with any other name are ignored, so the query runs only for this plugin's own
        // callback.
        if (this.getPluginName().equals(e.getName())) {
            Map<String, String> result = TalentPoolFunHelper.queryDataOverview(null);
            Label label = this.getView().getControl("resumetotalcount");
            label.setText(result.get("resumetotalcount"));
            label = this.getView().getControl("jobintention");
            label.setText(result.get("jobintention"));
            label = this.getView().getControl("repeatedresume");
            label.setText(result.get("repeatedresume"));
        }
    }
}
