/*
 * Backs the modal edit form for one resume experience entry. After binding, it adjusts the end
 * date and stores a serialized copy of the record in the parent's page cache, under a key derived
 * from the record. On save it stamps the modify time and checks the dates. Then, depending on the
 * add or edit status and the dataSource parameter, it either writes the record into the parent
 * page cache and returns the entity id, or returns the record itself to the parent. After that it
 * closes the form. A page-cache flag set after a save that passes the check tells beforeClosed to
 * skip the unsaved-changes prompt.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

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
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * @Description : 应聘简历经历table页面
 */
public class RsmExpEdit extends HRDataBaseEdit {

    /**
     * Holds the result of RsmHelper.dealDateTime from afterBindData; afterDoOperation runs the
     * start/end date check only when it is true.
     */
    private boolean dealDateTime;

    /**
     * The flag is kept as "1"/"0" in this form's page cache because it is read back in
     * beforeClosed, which is a separate event.
     */
    private void setCheckUpdate(boolean status){
        getPageCache().put("checkupdatestatus", status ? "1" : "0");
    }

    @Override
    public void createNewData(BizDataEventArgs ee) {
        RsmHelper.setExpEditDataModel(ee, this.getView(), this.getView().getEntityId());
    }

    @Override
    public void afterBindData(EventObject ee) {
        // When the record has an ishitherto property, endingdate is disabled while that flag is
        // true, and any end date is cleared at bind time.
        if (this.getModel().getDataEntity().containsProperty("ishitherto")) {
            this.getView().setEnable(!this.getModel().getDataEntity().getBoolean("ishitherto"), "endingdate");
            if (this.getModel().getDataEntity().getBoolean("ishitherto")) {
                this.getModel().setValue("endingdate", null);
            }
        }

        dealDateTime = RsmHelper.dealDateTime(this.getModel());
        if (dealDateTime) {
            RsmHelper.handleRsmExpAfterBindData(getView());
        }

        DynamicObject expEntity = this.getModel().getDataEntity();
        IFormView parentView = getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        // Caches the record as bound, in the parent's page cache, under the key from
        // RsmCommonHelper.getCacheEntityKey.
        ResumeUtilsHelper.serialize(pageCache, RsmCommonHelper.getCacheEntityKey(expEntity),expEntity);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        if (afterDoOperationEventArgs.getOperateKey().equals("save")) {
            DynamicObject rsmExp = this.getModel().getDataEntity();
            // The modify time is set on the in-memory entity before the date check, so it is
            // changed even when the check fails.
            rsmExp.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
            // When the check fails, the method returns without closing, and the form stays open
            // for correction.
            if ( dealDateTime && !ResumeAnalysisHelper.checkStartEndDate(rsmExp)) {
                this.getView().showTipNotification(SrRsmKDString.startMustThanEndDate());
                return;
            }
            // This is cleared only after the date check, so a form kept open by a failed check
            // still asks about unsaved changes when it is closed.
            setCheckUpdate(false);

            FormShowParameter showParameter = this.getView().getFormShowParameter();
            int opStatus = showParameter.getStatusValue();
            // Any status other than ADDNEW or EDIT returns no data to the parent, but the form
            // still closes.
            if (opStatus == OperationStatus.ADDNEW.getValue()) {
                handleAddNewAfterDoOp(showParameter, rsmExp);
            } else if (opStatus == OperationStatus.EDIT.getValue()) {
                handleEditAfterDoOp(showParameter, rsmExp);
            }
            this.getView().close();
        }
    }


    /**
     * 新增操作后处理保存数据
     *
     * @param showParameter 主页面传递到table面的参数
     * @param rsmExp table面新增的数据
     *
     * */
    private void handleAddNewAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
        // rsm_id must arrive as a numeric string custom parameter; Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        Long rsmId = Long.parseLong((String) showParameter.getCustomParam("rsm_id"));
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        String entityId = getView().getEntityId();

        IFormView parentView = getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();

        // A fresh id is generated for every new entry before it is cached or returned.
        rsmExp.set("id", ID.genLongId());
        // Here the record goes only into the parent's page cache under the entity id. The parent's
        // displayed name is updated from this form's caption, and the entity id is returned so the
        // parent can read the cached data.
        if (rsmId == null || rsmId == 0L) { // 新增简历
            ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
            // 改变主页面简历展示的名称
            String viewCaption = getView().getFormShowParameter().getCaption();
            ResumeUtilsHelper.cacheChangeDisplayName(viewCaption, pageCache, parentView.getEntityId());
            getView().returnDataToParent(entityId);
        } else {
            rsmExp.set("rsm", rsmId);
            // With dataSource "1", the record is stored in the page cache just as for a new
            // resume; otherwise the record object itself goes back to the parent.
            if ("1".equals(dataSource)){
                ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
                getView().returnDataToParent(entityId);
            }else {
                getView().returnDataToParent(rsmExp);
            }
        }
    }

    /**
     * 编辑操作后处理保存数据
     *
     * @param showParameter 主页面传递到table面的参数
     * @param rsmExp table面编辑的数据
     *
     * */
    private void handleEditAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        String entityId = getView().getEntityId();
        IFormView parentView = getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();

        if ("1".equals(dataSource)){
            // With dataSource "1", the list passes the row id as the pkId custom parameter, not as
            // the form's primary key. It is copied onto the record here so that
            // editCacheRsmExpData can match the cached entry.
            rsmExp.set("id",showParameter.getCustomParam("pkId"));
            ResumeUtilsHelper.editCacheRsmExpData(pageCache, entityId, rsmExp);
            getView().returnDataToParent(entityId);
        }else {
            getView().returnDataToParent(rsmExp);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ee) {
        RsmHelper.handleExpEditPropertyChange(ee, this.getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent ee) {
        String checkUpdateStatus = getPageCache().get("checkupdatestatus");
        // The check is skipped only when the flag is exactly "0". With no flag, as before any
        // save, the unsaved-changes check stays on.
        boolean skipDataChangeCheck = HRStringUtils.isNotEmpty(checkUpdateStatus) && "0".equals(checkUpdateStatus);
        ee.setCheckDataChange(!skipDataChangeCheck);
    }


}
