/*
 * Enables and requires the free-text "othschname" field of an education record only when the
 * chosen "schoolname" has one fixed id. For any other school the field is disabled, and on a
 * change it is also cleared. beforeBindData applies this on load and propertyChanged on each
 * school change, both through mustInput and setEnable.
 */
package kd.tsc.tstpm.formplugin.web.arf;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class ARFRsmEduExpEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject ee) {
        DynamicObject eduDy= this.getModel().getDataEntity();
        if(!HRObjectUtils.isEmpty(eduDy)){
            DynamicObject schoolDy=eduDy.getDynamicObject("schoolname");
            // With no school chosen the method returns before setEnable(false), so the field keeps
            // the state it was bound with.
            if(Objects.isNull(schoolDy)){
                return;
            }
            long schoolId = schoolDy.getLong("id");
            if (schoolId==1386848073895945216L) {
                mustInput(true);
                return;
            }
        }

        setEnable(false);
    }

    /**
     * Sets the required flag and the enabled state to the same value, so mustInput(false) also
     * disables the field.
     */
    private void mustInput(boolean isNeed) {
        TextEdit otherSchoolName= this.getControl("othschname");
        otherSchoolName.setMustInput(isNeed);
        setEnable(isNeed);
    }

    private void setEnable(boolean isEnable) {
        getView().setEnable(isEnable, new String[]{"othschname"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        String propName=ee.getProperty().getName();
        if("schoolname".equals(propName)){
            DynamicObject newData = (DynamicObject)ee.getChangeSet()[0].getNewValue();
            // A cleared school yields id 0, which takes the else branch: the text is blanked and
            // the field becomes optional and disabled.
            long id= newData == null ? 0L : newData.getLong("id");
            if(id==1386848073895945216L){
                mustInput(true);
            }else {
                getView().getModel().setValue("othschname","");
                mustInput(false);
            }
        }
    }







}
