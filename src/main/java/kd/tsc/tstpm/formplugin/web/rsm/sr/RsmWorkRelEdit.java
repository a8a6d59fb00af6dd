/*
 * Checks the work-relation form's phone field in two places: when the phone field changes and when
 * the bar_save toolbar item is clicked. A non-blank phone that fails
 * ResumeAnalysisHelper.checkPhone gets a field tip on "phone"; a blank phone is never checked.
 * Neither path cancels or changes anything beyond showing the tip.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.StringUtils;

public class RsmWorkRelEdit extends HRDataBaseEdit {

    private static final String BAR_SAVE = "bar_save";

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        if ("phone".equals(propName)) {
            String phone = this.getModel().getDataEntity().getString("phone");
            if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
                String tip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
            }
        }
    }

    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Every other toolbar item returns here without a phone check.
        if (!HRStringUtils.equals(key, BAR_SAVE)) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String phone = dataEntity.getString("phone");
        if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            String tip = SrRsmKDString.phoneError();
            this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
        }
    }
}
