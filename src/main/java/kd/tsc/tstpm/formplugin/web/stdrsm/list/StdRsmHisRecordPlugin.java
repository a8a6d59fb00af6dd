/*
 * Shows a resume's version history in the "entry" grid, loaded from the resume id passed in the
 * "id" custom parameter. A click on the "version" link opens that version's detail in a new tab. A
 * click on the "operate" link opens a modal version-compare form if validation passes. Both clicks
 * first check the resume's status against the "datastatus" parameter and close the page on
 * failure. After any successful operation the grid is rebuilt from stored history, and a success
 * notice names the new version.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;

/**
 * 个人信息历史变更记录
 */
public class StdRsmHisRecordPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {
    private static final String KEY_ENTRY_ENTITY = "entry";

    @Override
    public void registerListener(EventObject eventObject) {
        // Without this registration, hyperLinkClick below would never receive clicks from the
        // grid.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 获取到数据后，绑数据前事件
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        entryInitData();
    }

    /**
     * 点击分录超链接事件
     *
     * @param evt 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Both values come from the opener's custom parameters. The casts require "datastatus" to
        // be a String and "id" to be a Long.
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        Long stdRsmIdMain = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmIdMain, dataStatus);
        //校验版本
        if(HRStringUtils.isNotEmpty(validate)){
            // A non-empty message means the resume is no longer in the expected state: an error is
            // shown, this page is closed, and neither link handler runs.
            PageUtils.showErrorNotificationAndClosePage(this.getView().getMainView(), this.getView(),this.getView().getParentView(), validate);
            return;
        }
        String fieldName = evt.getFieldName();
        if ("version".equals(fieldName)) {
            IEntryOperate entryOperate = this.getModel();
            // The "version" branch takes the row from the event. The "operate" branch below uses
            // the grid's current row instead.
            int index = evt.getRowIndex();
            DynamicObject dy = entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, index);
            long vid = dy.getLong("vid");

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tstpm_stdrsm_detail");
            parameter.setCaption(this.getCaption(dy));
            // Appending the row index gives each row its own detail page id. For example, page id
            // "p1" and row 2 give "p12", so reopening the same row reuses that page.
            parameter.setPageId(this.getView().getPageId() + index);
            parameter.setCustomParam("vid", vid);
            parameter.setCustomParam("id", dy.getLong("stdrsm"));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }

        if ("operate".equals(fieldName)) {
            IEntryOperate entryOperate = this.getModel();
            int rowIndex = entryOperate.getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
            DynamicObject rowEntity = entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, rowIndex);
            long stdRsmId = rowEntity.getLong("stdrsm");
            long vid = rowEntity.getLong("vid");

            String message = ResumeValidateHelper.setShowVersion(this.getView(), stdRsmId, vid);
            // 校验通过时打开版本比较弹窗
            if (HRStringUtils.isEmpty(message)) {
                // The row count doubles as the total number of versions.
                int entryRowCount = entryOperate.getEntryRowCount(KEY_ENTRY_ENTITY);

                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("tstpm_version_compare");
                parameter.setCustomParam("stdRsmId", stdRsmId);
                parameter.setCustomParam("vid", vid);
                parameter.setCustomParam("total_version", entryRowCount);
                // The selected version number counts from the end of the grid. With 5 rows, row
                // index 0 gives 5 and row index 4 gives 1.
                parameter.setCustomParam("selectedVersion", entryRowCount - rowIndex);

                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setStatus(OperationStatus.ADDNEW);
                this.getView().showForm(parameter);
            }
        }
    }

    // 操作成功后提示新版本并刷新分录
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // This runs for every successful operation on this form, not only version creation.
        if (args.getOperationResult().isSuccess()) {
            IEntryOperate entryOperate = this.getModel();
            int rowCount = entryOperate.getEntryRowCount(KEY_ENTRY_ENTITY);
            // The label is computed from the row count before the reload. With 3 history rows the
            // notice reads "V4".
            rowCount++;
            this.getView().showSuccessNotification(String.format(Locale.ROOT
                    , ResManager.loadKDString("%s 版本生成成功", "VersionComparePlugin_0", "tsc-tstpm-formplugin")
                    , "V" + rowCount));
            // 最新版本加载到分录
            this.entryInitData();
        }
    }

    /**
     * 历史分录显示
     */
    private void entryInitData() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Long stdRsmId = (Long) showParameter.getCustomParam("id");

        DynamicObject[] hisDys = HistoryServiceHelper.getStdRsmHisDys(stdRsmId);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first, so a reload after an operation does not append
        // duplicates.
        model.deleteEntryData(KEY_ENTRY_ENTITY);
        // Rows created between beginInit and endInit are loaded as initial data. updateView then
        // pushes the rebuilt grid to the client.
        model.beginInit();
        // 数据赋值-历史分录
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getStdRsmHisEntryData(hisDys);
        model.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, tableValueSetter);
        model.endInit();
        this.getView().updateView(KEY_ENTRY_ENTITY);
    }

    /**
     * The caption is "查看", then the candidate's full name, then "简历", then the row's version text.
     */
    private String getCaption(DynamicObject dy) {
        String name = dy.getString("fullname");
        String version = dy.getString("version");
        String projectFormPlugin = "tstpm_formplugin";
        return ResManager.loadKDString("查看", "StdRsmHisRecordPlugin_1", projectFormPlugin)
                + name
                + ResManager.loadKDString("简历", "StdRsmHisRecordPlugin_2", projectFormPlugin)
                + version;
    }

}
