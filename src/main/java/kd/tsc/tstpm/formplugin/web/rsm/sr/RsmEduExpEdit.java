/*
 * Keeps the other-school-name field in step with the chosen school on an education-experience
 * form. The field is enabled and required only while the selected school has the id both handlers
 * compare against, and is otherwise disabled. beforeBindData sets the starting state from the
 * loaded record, and propertyChanged updates it as the school changes.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description : 应聘简历教育经历table页面
 */
public class RsmEduExpEdit extends HRDataBaseEdit {

	@Override
	public void beforeBindData(EventObject ee) {
		// An empty data entity or a missing school falls through to setEnable(false) at the end.
		DynamicObject eduDy = this.getModel().getDataEntity();
		if (!HRObjectUtils.isEmpty(eduDy)) {
			DynamicObject schoolDy = eduDy.getDynamicObject("schoolname");
			if (schoolDy != null){
				long schoolId = schoolDy.getLong("id");
                //其他 1386848073895945216
				if (schoolId == 1386848073895945216L) {
					mustInput(true);
					// This return is needed because the setEnable(false) below would otherwise
					// undo the enabling that mustInput just did.
					return;
				}
			}
		}
		setEnable(false);
	}

	/**
	 * mustInput(false) both drops the required flag and disables the field.
	 */
	private void mustInput(boolean isNeed) {
		TextEdit otherSchoolName = this.getControl("othschname");
		otherSchoolName.setMustInput(isNeed);
		setEnable(isNeed);
	}

	private void setEnable(boolean isEnable){
		this.getView().setEnable(isEnable,"othschname");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs ee) {
		String propName = ee.getProperty().getName();
        if("schoolname".equals(propName)){
            DynamicObject newData =(DynamicObject) ee.getChangeSet()[0].getNewValue();
            // A cleared school (null new value) maps to id 0, so it takes the else branch.
            long id = newData == null ? 0L : newData.getLong("id");
            if (id == 1386848073895945216L){
                mustInput(true);
            }else{
                // Any other-school name that was typed is cleared before the field is disabled, so
                // it does not stay once another school is picked.
                this.getView().getModel().setValue("othschname", "");
                mustInput(false);
            }

        }
	}

}
