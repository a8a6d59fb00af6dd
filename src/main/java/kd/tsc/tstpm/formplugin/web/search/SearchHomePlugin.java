/*
 * Handles the home page search box's custom event. It parses the event's JSON arguments and opens
 * the tstpm_talenttemtreelist list over tstpm_stdrsm data in a new main tab, passing on the chosen
 * combo field and search text as custom parameters; events with any other key or name are ignored.
 */
package kd.tsc.tstpm.formplugin.web.search;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 功能：人才盘点首页查询插件
 */
public class SearchHomePlugin extends HRDynamicFormBasePlugin{


    /**
     * 搜索首页标识
     */
    private static final String SEARCHHOME = "ctmctlsearchhome";

    /**
     * 搜索首页事件
     */
    private static final String SEARCHEVENT = "searchBox";



    /**
     * The search box's event opens the talent list with the chosen field and text.
     */
    public void customEvent(CustomEventArgs cea) {
        if (SEARCHHOME.equals(cea.getKey()) && SEARCHEVENT.equals(cea.getEventName())) {
            // Only the combofield and searchtext entries of the JSON object are read; a missing
            // entry comes out of the map as null.
            Map<String, Object> args = SerializationUtils.fromJsonString(cea.getEventArgs(), Map.class);
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId("tstpm_stdrsm");
            parameter.setFormId("tstpm_talenttemtreelist");
            parameter.setCustomParam("combofield", args.get("combofield"));
            parameter.setCustomParam("searchtext", args.get("searchtext"));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }
    }

}
