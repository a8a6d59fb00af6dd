/*
 * Fills the display fields of a historical person-info bill just before it is bound. It turns the
 * stored work years into display text and puts a dash in fields that are empty. It also sets the
 * gender label from a code.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public class HisPersonInfoEdit extends HRCoreBaseBillEdit {
    public static final String WORKINGYEARS = "workingyears";
    public static final String WORKINGYEAR = "workingyear";
    public static final String MARK = "-";
    public static final String EMPTY = "";
    public static final String GENDERLABELAP = "genderlabelap";
    public static final String STR_ZERO = "0";//男
    public static final String STR_ONE = "1";//女
    public static final String STR_TWO = "2";//未知

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        int workingyears = getModel().getDataEntity().getInt(WORKINGYEARS);
        // The helper turns the year count into display text. When that text is empty, a dash is
        // shown instead.
        String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
        if(EMPTY.equals(workYearShow)){
            getModel().setValue(WORKINGYEAR, MARK);
        }else
        getModel().setValue(WORKINGYEAR, workYearShow);
        String phone = getModel().getDataEntity().getString("phone");
        // Only an exact empty string is replaced, so a null phone or email keeps its value.
        if(EMPTY.equals(phone)){
            getModel().setValue("phone", MARK);
        }
        String email = getModel().getDataEntity().getString("email");
        if(EMPTY.equals(email)){
            getModel().setValue("email", MARK);
        }
        String gender = getModel().getDataEntity().getString("gender");
        Label label = this.getView().getControl(GENDERLABELAP);
        // The label text is loaded through resource keys so that it can be translated. A gender
        // code other than "0", "1" or "2" leaves the label text as it was.
        if(STR_ONE.equals(gender)){
            label.setText(ResManager.loadKDString("女","HisPersonInfoEdit_2","tsc-tstpm-formplugin",new Object[0]));
        }else if(STR_TWO.equals(gender)){
            label.setText(ResManager.loadKDString("未知","HisPersonInfoEdit_3","tsc-tstpm-formplugin",new Object[0]));
        }else if(STR_ZERO.equals(gender)){
            label.setText(ResManager.loadKDString("男","HisPersonInfoEdit_1","tsc-tstpm-formplugin",new Object[0]));
        }
    }
}
