/*
 * Once data is bound, embeds the application record list in the "flexpanelap" container, passing
 * the "id" custom parameter converted to a Long, with null kept as null, and this form's key as
 * "parent".
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TalentPositionListPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject event) {

        Object stdRsmIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // The id is parsed from its string form, so a non-numeric value throws
        // NumberFormatException.
        Long stdRsmId = (stdRsmIdObj == null)? null : Long.parseLong(stdRsmIdObj.toString());

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tstpm_applyrecord_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        formShowParameter.setCustomParam("id", stdRsmId);
        formShowParameter.setCustomParam("parent","tstpm_talentpositionlist");

        this.getView().showForm(formShowParameter);

    }
}
