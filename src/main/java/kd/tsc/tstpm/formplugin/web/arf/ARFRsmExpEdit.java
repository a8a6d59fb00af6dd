/*
 * Drives the edit form for one resume experience record opened from a parent resume form.
 * ARFRsmHelper prepares new data, and after binding the record is serialized into the parent's
 * page cache under a key from RsmCommonHelper. On save the record gets a modify time and, if date
 * handling was flagged, a start/end date check. It is then cached in the parent page or returned
 * to the parent, depending on the "rsm_id" and "dataSource" parameters, and the form closes. A
 * "checkupdatestatus" page cache entry written at save decides whether closing asks about unsaved
 * changes.
 */
package kd.tsc.tstpm.formplugin.web.arf;

import java.time.LocalDateTime;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.arf.ARFRsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

public class ARFRsmExpEdit extends HRDataBaseEdit {

    /**
     * Holds the result of ARFRsmHelper.dealDateTime from afterBindData and stays false until then.
     * afterDoOperation reads it to decide whether the start and end dates are validated on save.
     */
    private boolean dealDateTime;

    /**
     * Stores "1" or "0" in this form's own page cache. beforeClosed skips the data change prompt
     * only when it finds "0".
     */
    private void setCheckUpdate(boolean status){
        this.getPageCache().put("checkupdatestatus", status ? "1" : "0");
    }

    @Override
    public void createNewData(BizDataEventArgs ee) {
        ARFRsmHelper.setExpEditDataModel(ee, this.getView(), this.getView().getEntityId());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Only entities with an "ishitherto" property are handled. When that flag is true the
        // ending date is disabled and cleared; when it is false the ending date stays editable.
        if (this.getModel().getDataEntity().containsProperty("ishitherto")){
            this.getView().setEnable(!this.getModel().getDataEntity().getBoolean("ishitherto"), new String[]{"endingdate"});
            if (this.getModel().getDataEntity().getBoolean("ishitherto")){
                this.getModel().setValue("endingdate", null);
            }
        }
    }

    @Override
    public void afterBindData(EventObject ee){
        dealDateTime = ARFRsmHelper.dealDateTime(this.getModel());
        if(dealDateTime){
            ARFRsmHelper.handleRsmExpAfterBindData(this.getView());
        }
        DynamicObject expEntity = this.getModel().getDataEntity();
        IFormView parentView = this.getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        // The bound record is written into the parent view's page cache, so this form needs a
        // parent view when it is bound.
        ResumeUtilsHelper.serialize(pageCache, RsmCommonHelper.getCacheEntityKey(expEntity), expEntity);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The flag is cleared after the date check, so a form kept open by invalid dates still
        // prompts about changes when it is closed.
        if (afterDoOperationEventArgs.getOperateKey().equals("save")) {
            DynamicObject rsmExp = this.getModel().getDataEntity();
            // The time is set on the in-memory record before the date check, so it is stamped even
            // when the dates are rejected and the form stays open.
            rsmExp.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            if (dealDateTime && !ResumeAnalysisHelper.checkStartEndDate(rsmExp)) {
                this.getView().showTipNotification(SrRsmKDString.startMustThanEndDate());
                return;
            }
            setCheckUpdate(false);
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            int opStatus=showParameter.getStatusValue();
            // A status other than ADDNEW or EDIT runs neither handler, but the form still closes.
            if (opStatus == OperationStatus.ADDNEW.getValue()) {
                handleAddNewAfterDoOp(showParameter, rsmExp);
            } else if (opStatus == OperationStatus.EDIT.getValue()) {
                handleEditAfterDoOp(showParameter, rsmExp);
            }
            this.getView().close();
        }
    }

    private void handleAddNewAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
        // Long.parseLong throws unless "rsm_id" is a numeric string.
        Long rsmId = Long.parseLong((String) showParameter.getCustomParam("rsm_id"));
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        String entityId = this.getView().getEntityId();
        IFormView parentView = this.getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        // A fresh id is generated before the record is cached or returned, so each added record
        // carries its own key even without a database save.
        rsmExp.set("id", ID.genLongId());
        // With rsm_id 0 the record is kept only in the parent's page cache. The form caption is
        // recorded as a changed display name, and only the entity id string goes back to the
        // parent.
        if (rsmId == 0) {
            ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
            String viewCaption = this.getView().getFormShowParameter().getCaption();
            ResumeUtilsHelper.cacheChangeDisplayName(viewCaption, pageCache, parentView.getEntityId());
            this.getView().returnDataToParent(entityId);
        } else {
            rsmExp.set("rsm", rsmId);
            // For an existing resume, dataSource "1" caches the record and returns the entity id,
            // while any other value returns the record object itself.
            if("1".equals(dataSource)){
                ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
                this.getView().returnDataToParent(entityId);
            }else{
                //将新增数据返回父窗体
                this.getView().returnDataToParent(rsmExp);
            }
        }
    }

    private void handleEditAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        String entityId = this.getView().getEntityId();
        IFormView parentView = this.getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        if("1".equals(dataSource)){
            // In cached mode the list passed the row key as the "pkId" custom parameter instead of
            // a primary key. It is copied back here so the edited record carries the same key the
            // list opened.
            rsmExp.set("id", showParameter.getCustomParam("pkId"));
            ResumeUtilsHelper.editCacheRsmExpData(pageCache, entityId, rsmExp);
            this.getView().returnDataToParent(entityId);
        }else{
            this.getView().returnDataToParent(rsmExp);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        ARFRsmHelper.handleExpEditPropertyChange(ee, this.getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent ee) {
        String checkUpdateStatus = this.getPageCache().get("checkupdatestatus");
        // Only an explicit "0" turns the check off; a missing entry or "1" keeps the
        // unsaved-changes prompt.
        boolean skipDataChangeCheck = HRStringUtils.isNotEmpty(checkUpdateStatus) && "0".equals(checkUpdateStatus);
        ee.setCheckDataChange(!skipDataChangeCheck);
    }
}
