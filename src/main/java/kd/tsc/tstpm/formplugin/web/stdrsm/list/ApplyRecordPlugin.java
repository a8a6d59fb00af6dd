/*
 * Shows a standard resume's application and processing records in the "entryentity" grid. Records
 * are loaded for the resume id passed as the "id" parameter, optionally together with the resumes
 * linked to it. When a "parent" parameter is present, linked records are always included and the
 * merge toggle and approval column are hidden. Otherwise "ismerge" switches between the two views.
 * Hyperlinks re-check the resume's status, then open either the position view, after a permission
 * check, or the approval document, each in a new main tab.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * @Description 标准简历申请处理记录
 */
public class ApplyRecordPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getControl("entryentity");
        // Hyperlink cells in the grid are routed to hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object stdRsmIdObj = getView().getFormShowParameter().getCustomParam("id");
        // The id may arrive as any type and is parsed from its string form, so 42 and "42" both
        // give 42L. A missing id stays null.
        Long stdRsmId = null == stdRsmIdObj ? null : Long.parseLong(stdRsmIdObj.toString());

        Object parentPageId = getView().getFormShowParameter().getCustomParam("parent");
        //传入父页面参数时，加载关联简历的记录并隐藏合并与审批单
        if (!HRObjectUtils.isEmpty(parentPageId)) {
            //查询关联简历id
            DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
            // Only each linked row's "id" is kept and passed on as the merge ids.
            List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            entryDataInit(stdRsmId, stdRsmIds);
            // Linked records are already included, so the merge toggle and the approval column are
            // hidden.
            getView().setVisible(false, "ismerge");
            getView().setVisible(false, "checkappfile");
        } else {
            entryDataInit(stdRsmId, null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("ismerge".equals(e.getProperty().getName())) {
            Boolean merge = (Boolean) getModel().getValue("ismerge");
            // Cast directly here, so the parameter must already be a Long, unlike the parsing done
            // in afterCreateNewData.
            Long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
            // Unboxed, so "ismerge" must hold a non-null Boolean.
            if (merge) {
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                entryDataInit(stdRsmId, stdRsmIds);
            } else {
                entryDataInit(stdRsmId, null);
            }
        }
    }

    /**
     * Rebuilds the grid from scratch for the main resume. mergeIds is null at the call sites that
     * want only the main resume's records. Deleting the old rows first means each toggle replaces
     * the rows instead of appending to them. beginInit and endInit bracket the batch insert, and
     * updateView pushes the rebuilt grid to the client.
     */
    private void entryDataInit(Long mainStdRsmId, List<Long> mergeIds) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        model.deleteEntryData("entryentity");
        model.beginInit();
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(mainStdRsmId, mergeIds);
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        getView().updateView("entryentity");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        IFormView view = getView();
        FormShowParameter parameter = getView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
        // Every hyperlink first re-validates the resume's state against the "datastatus"
        // parameter. A failure shows the error, closes pages and opens nothing.
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId,dataStatus);
        if (HRStringUtils.isNotEmpty(validate)) {
            // This page and its parent view are handed over for closing.
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        IEntryOperate entryOperate = this.getModel();
        // The row is taken from the clicked index. positionid is read for every column, though
        // only the position link uses it.
        DynamicObject rowEntity = entryOperate.getEntryRowEntity("entryentity", rowIndex);
        Long positionId = rowEntity.getLong("positionid");
        //点击申请职位
        if (HRStringUtils.equals("applyposition",fieldName)){
            openPositionPageByPermissions(positionId);
        }
        //点击审批单
        if (HRStringUtils.equals("checkappfile",fieldName)){
            Long appFileId = rowEntity.getLong("appfileid");
            openAppFilePageByPermissions(appFileId);
        }

    }

    /**
     * 点击审批单，跳转到审批单详情
     * @param appFileId 审批单id
     */
    private void openAppFilePageByPermissions(Long appFileId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tssrm_appfile_viewm");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(appFileId);
        // The approval document opens in EDIT status, unlike the position page, which opens in
        // VIEW.
        billShowParameter.setStatus(OperationStatus.EDIT);
        // The page id is derived from the record id, this form's app id, the target form id and
        // the root page id.
        billShowParameter.setPageId(PageUtils.getPageId(appFileId.toString(),
                getView().getFormShowParameter().getAppId(),
                "tssrm_appfile_viewm", getView().getFormShowParameter().getRootPageId()));
        getView().showForm(billShowParameter);
    }

    /**
     * 校验查看权限后跳转到职位详情
     * @param positionId 职位id
     */

    private void openPositionPageByPermissions(Long positionId) {
        // Permission is checked before anything opens. Without it, no page is shown.
        boolean haveAuthority = PositionMService.hasPositionPerm(positionId);
        if (!haveAuthority) {
            IFormView parentView = getView().getParentView();
            // Without a parent view there is nowhere to show the notice, so the click ends
            // silently.
            if (null == parentView) {
                return;
            }
            parentView.showErrorNotification(ResManager.loadKDString("您暂无该职位的查看权限，可联系职位负责人", "ApplyRecordPlugin_2", "tsc-tsrbs-formplugin", new Object[0]));
            // The notice is raised on the parent view, so it is sent to the client from here.
            getView().sendFormAction(parentView);
            return;
        }

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tssrm_position_view");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setPkId(positionId);
        baseShowParameter.setPageId(PageUtils.getPageId(positionId.toString(),
                getView().getFormShowParameter().getAppId(),
                "tssrm_position_view", getView().getFormShowParameter().getRootPageId()));
        baseShowParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(baseShowParameter);


    }
}
