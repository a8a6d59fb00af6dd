/*
 * Fills the display fields of a person-info bill just before it is bound. It shows the work years
 * as text, puts a dash in empty fields and sets the gender label from a code.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 人员信息插件编辑
 */
public class PersonInfoEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The same display rules as HisPersonInfoEdit, except that a phone or email that is null
        // also shows the dash.
        int workingyears = getModel().getDataEntity().getInt("workingyears");
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
        // The helper's text for the year count is used as is. An empty result is shown as a dash.
        if(workYearShow.equals("")){
            getModel().setValue("workingyear", "-");
        }else
        getModel().setValue("workingyear", workYearShow);
        String phone = getModel().getDataEntity().getString("phone");
        // HRStringUtils.isEmpty counts null as empty, which is why null also gets the dash here.
        if(HRStringUtils.isEmpty(phone)){
            getModel().setValue("phone", "-");
        }
        String email = getModel().getDataEntity().getString("email");
        if(HRStringUtils.isEmpty(email)){
            getModel().setValue("email", "-");
        }
        String gender = getModel().getDataEntity().getString("gender");
        Label label = this.getView().getControl("genderlabelap");
        // The resource keys are the same ones HisPersonInfoEdit uses, so both forms share the
        // translated gender texts. A code other than "0", "1" or "2" leaves the label unchanged.
        if("0".equals(gender)){
            label.setText(ResManager.loadKDString("男","HisPersonInfoEdit_1","tsc-tstpm-formplugin",new Object[0]));
        }else if("2".equals(gender)){
            label.setText(ResManager.loadKDString("未知","HisPersonInfoEdit_3","tsc-tstpm-formplugin",new Object[0]));
        }else if("1".equals(gender)){
            label.setText(ResManager.loadKDString("女","HisPersonInfoEdit_2","tsc-tstpm-formplugin",new Object[0]));
        }
    }


}
