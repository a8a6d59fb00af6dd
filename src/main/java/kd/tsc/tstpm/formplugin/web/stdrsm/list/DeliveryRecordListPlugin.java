/*
 * Lists the delivery records of a standard résumé in the "entryentity" grid and opens a record's
 * details from a grid hyperlink. afterCreateNewData fills the grid for the résumé id passed in the
 * show parameter. Changing the "ismerge" field refills the grid; when it is checked, the ids
 * returned by StdRsmServiceHelper for that résumé are added to the lookup. Every refill goes
 * through entryDataInit, which clears the rows, batch-creates new ones, refreshes the grid and
 * locks it. A click on the "viewresume" link first checks the résumé's status and closes the page
 * if the check fails.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 我应聘的职位
 */
public class DeliveryRecordListPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    private static final String KEY_ENTRY_ENTITY = "entryentity";

    private static final String KEY_VIEW_RESUME = "viewresume";

    private static final String KEY_DELIVERY = "rdelivery";

    public static final String KEY_IS_MERGE = "ismerge";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Grid hyperlink clicks reach hyperLinkClick only because of this registration.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        if (KEY_IS_MERGE.equals(event.getProperty().getName())) {
            // The value is unboxed by the if below, so the field must hold a non-null Boolean.
            Boolean merge = (Boolean) this.getModel().getValue(KEY_IS_MERGE);
            Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            if (merge) {
                // The "id" of each returned object becomes one entry of mergeIds, and the helper
                // looks up records for the main résumé plus these ids.
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                entryDataInit(stdRsmId, stdRsmIds);
            } else {
                // A null mergeIds asks for the main résumé's own records only.
                entryDataInit(stdRsmId, null);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        entryDataInit(Long.valueOf(stdRsmId.toString()), null);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        IFormView view = this.getView();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) parameter.getCustomParam("id");
        // A non-empty result is an error message; an empty one means the résumé may be viewed.
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        if (HRStringUtils.isNotEmpty(validate)) {
            // The error is shown and the page is closed before anything else runs, so no details
            // form is opened.
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }
        // Clicks on any other hyperlink field do nothing beyond the status check above.
        if (HRStringUtils.equals(KEY_VIEW_RESUME, event.getFieldName())) {
            int rowIndex = event.getRowIndex();
            IEntryOperate entryOperate = this.getModel();
            DynamicObject entity = entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, rowIndex);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tstpm_rdeliverydetails");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The details form gets the id of the row's "rdelivery" reference, not the id of the
            // grid row.
            DynamicObject rdelivery = entity.getDynamicObject(KEY_DELIVERY);
            formShowParameter.setCustomParam("id", rdelivery.getLong("id"));
            String msg = ResManager.loadKDString("简历","DeliveryRecordListPlugin_0","tsc-tsrbs-formplugin", new Object[0]);
            // The caption is the row's "name" followed by the localized "résumé" text.
            formShowParameter.setCaption(entity.getString("name") + msg);
            formShowParameter.setPageId(PageUtils.getPageId(rdelivery.getString("id"), this.getView().getFormShowParameter().getAppId(),
                    "tstpm_rdeliverydetails", this.getView().getFormShowParameter().getRootPageId()));
            getView().showForm(formShowParameter);
        }

    }

    /**
     * Rebuilds the delivery grid from the helper's row data, replacing any existing rows.
     */
    private void entryDataInit(Long mainStdRsmId, List<Long> mergeIds) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        //标准人才附表，我应聘的职位分录数据
        model.deleteEntryData(KEY_ENTRY_ENTITY);
        // The batch load runs between beginInit and endInit, and updateView afterwards sends the
        // new rows to the client.
        model.beginInit();
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(mainStdRsmId, mergeIds);
        model.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, tableValueSetter);
        model.endInit();
        this.getView().updateView(KEY_ENTRY_ENTITY);
        //分录修改为不可编辑状态
        getView().setEnable(Boolean.FALSE, new String[]{KEY_ENTRY_ENTITY});
    }
}
