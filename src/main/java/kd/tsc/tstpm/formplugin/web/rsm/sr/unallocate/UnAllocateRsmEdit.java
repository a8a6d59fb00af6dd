/*
 * Drives the view-only form for one channel resume that is waiting to be allocated to a position.
 * Opening is cancelled if the standard-resume status for the record is DELETED. After data
 * binding, a header form and a read-only label panel are embedded. The allocate and discard
 * toolbar actions first re-check deletion through isRsmDelete, which closes this view when the
 * resume is gone. Successful allocation (reported through closedCallBack) or a successful discard
 * notifies or refreshes the parent view and then closes this one.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr.unallocate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tstpm.common.enums.MainPageTypeEnum;

/**
 * 待分配简历编辑界面插件
 *
 */
public class UnAllocateRsmEdit extends HRDataBaseEdit {

    /**
     * Used only in afterBindData, to log the bound entity as a map and the show parameter.
     */
    private static final Log logger = LogFactory.getLog(UnAllocateRsmEdit.class);
    public static final String KEY_TABORIGINRSM = "taboriginrsm";
    private static final String KEY_ORIGINRESFLEX = "originresflex";
    private static final String KEY_LBLJOBSTATUS = "lbljobstatus";
    /**
     * This key and KEY_BLACKLISTICON are the two controls registered for clicks; click dispatches
     * on them.
     */
    private static final String KEY_IMGSTDRSM = "imgstdrsm";
    private static final String KEY_BLACKLISTICON = "blacklisticon";
    private static final String KEY_ALLOCATEPOS = "allocatepos";
    /**
     * Resource project for loadKDString; the success text in closedCallBack loads from
     * "tsc-tstpm-business" instead.
     */
    private static final String CURR_PRJ_NAME = "tsc-tstpm-formplugin";

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormArgs) {
        // The cast requires the form to be opened as a bill; a null pkId skips the deletion check
        // entirely.
        BillShowParameter showParameter = (BillShowParameter) preOpenFormArgs.getFormShowParameter();
        Object pkId = showParameter.getPkId();
        if (pkId != null) {
            // The id is parsed from its string form, so a non-numeric pkId throws
            // NumberFormatException here.
            long rsmId = Long.parseLong(pkId.toString());
            // If the map has no entry for the id, the lookup gives null, which never equals the
            // DELETED status, so the form still opens.
            Map<Long, String> stdRsmStatusMap = UnAllocateRsmHelper.getStdRsmStatusMap(Lists.newArrayList(rsmId));
            if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsmStatusMap.get(rsmId))) {
                preOpenFormArgs.setCancel(true);
                preOpenFormArgs.setCancelMessage(TSCBaseKDString.dataChangedTip());
            }
        }
        // The caption and VIEW status are set whether or not opening was cancelled above.
        showParameter.setCaption(ResManager.loadKDString("渠道简历查看", "UnAllocateRsmEdit_0", CURR_PRJ_NAME, new Object[0]));
        showParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject event) {
        // Item clicks on "tbmain" pass through beforeItemClick, which can cancel them, and then
        // reach itemClick.
        addItemClickListeners("tbmain");
        addClickListeners(KEY_IMGSTDRSM, KEY_BLACKLISTICON);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only form operations are checked; for discardpos the deletion check here runs again
        // after the one in beforeItemClick, and cancelling here also closes the view.
        if (args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate) args.getSource();
            String operateKey = source.getOperateKey();
            if ("discardpos".equals(operateKey)) {
                args.setCancel(isRsmDelete());
            }
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        DynamicObject dataEntity = getModel().getDataEntity();
        logger.info("afterBindData.appRes:{}", HRDynamicObjectUtils.convertDynamicObjectToMap(dataEntity));
        logger.info("afterBindData.showParameter:{}", getView().getFormShowParameter());
        // These values are the custom parameters for the header form; applyposition and
        // applyposition.id both carry the same delivery.postposition value.
        Map<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        customMap.put("id", dataEntity.get("id"));
        customMap.put("stdrsm", dataEntity.getLong("stdrsm"));
        customMap.put("applyposition", dataEntity.get("delivery.postposition"));
        customMap.put("applyposition.id", dataEntity.get("delivery.postposition"));
        customMap.put("page_type", MainPageTypeEnum.UN_ALLOCATE.getType());

        // The header template is shown inside the "flex_head" container of this form.
        FormShowParameter parameter = ResumeFormHelper.openFormInContainer(customMap, "tstpm_head_template", "flex_head");
        getView().showForm(parameter);

        // 设置标签
        AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
        // The label panel goes into "flexpanelap5" with personal labels hidden, editing disabled
        // and the panel unfolded.
        aiInsightParamEntity.setAppRsmId(dataEntity.getLong("id"));
        aiInsightParamEntity.setTargetKey("flexpanelap5");
        aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.OUT_RESUME.getId());
        aiInsightParamEntity.setShowMyLabel(false);
        aiInsightParamEntity.setCanEditLabel(false);
        aiInsightParamEntity.setFold(false);
        LabelDataHelper.showAppRsmDefaultLabelPage(getView(), aiInsightParamEntity);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The stdrsm id on the bound entity is looked up in tstpm_stdrsm, and that record's "mid"
        // opens the standard resume page; if no record is found, the click does nothing.
        if (key.equals(KEY_IMGSTDRSM)) {
            long stdRsmId = getView().getModel().getDataEntity().getLong("stdrsm");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_stdrsm");
            DynamicObject stdRsm = helper.queryOne(stdRsmId);
            if (stdRsm != null) {
                Long mainId = stdRsm.getLong("mid");
                StdRsmCommonService.getInstance().showStandardResumePage(this, mainId);
            }

        } else if (key.equals(KEY_BLACKLISTICON)) {
            // 黑名单标识
            UnAllocateRsmHelper.showBlackListDetailPage(this.getModel().getDataEntity().getLong("id"), getView());
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Both the allocate and discard items are cancelled when the resume has been deleted.
        if (KEY_ALLOCATEPOS.equals(itemKey) || "discardpos".equals(itemKey)) {
            evt.setCancel(isRsmDelete());
        }
    }

    /**
     * Returns true when the resume was deleted, and in that case has already sent the main view's
     * actions and closed this view, so callers only need to cancel their event.
     */
    private boolean isRsmDelete() {
        IDataModel model = getModel();
        DynamicObject rsmObj = model.getDataEntity();
        // 校验简历是否被删除
        boolean isRsmDelete = UnAllocateRsmHelper.validateIsRsmDelete(Collections.singletonList(rsmObj.getLong("id")), getView().getMainView(), UnAllocateRsmHelper.getStdRsmChangeTip());
        if (isRsmDelete) {
            // 刷新父页面并关闭
            getView().sendFormAction(getView().getMainView());
            getView().close();
        }
        return isRsmDelete;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (KEY_ALLOCATEPOS.equals(evt.getItemKey())) {
            // Permission is checked at click time; without it an error notification is shown and
            // assignPosition is never called.
            boolean checkPermission = AssignPositionHelper.checkPermission("tstpm", "tstpm_rsm_unallocated", "2/52S4X1O0ZK");
            if (!checkPermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“待分配简历”的“分配职位”操作的功能权限。",
                        "UnAllocateRsmEdit_2", CURR_PRJ_NAME, new Object[0]));
                return;
            }
            assignPosition();
        }
    }

    /**
     * 分配职位
     */
    private void assignPosition() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Long rsmID = dataEntity.getLong("id");
        // The helper takes a list, so the single current id is wrapped in an immutable one-element
        // list.
        List<Long> rsmIDList = Collections.singletonList(rsmID);
        UnAllocateRsmHelper.assignPosition(rsmIDList, this);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only this action id is handled locally; every other callback goes to
        // UnAllocateRsmHelper.handleClosedCallback.
        if ("tstpm_assignposition".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // The return data is cast to Boolean, and only true counts as a completed assignment;
            // null or false leaves this view open.
            if (returnData != null && (Boolean) returnData) {
                IFormView parentView = this.getView().getParentView();
                // Without a parent view, no message or refresh happens, but this view still
                // closes.
                if (parentView != null) {
                    parentView.showSuccessNotification(ResManager.loadKDString("分配职位成功。", "UnAllocateRsmEdit_1", "tsc-tstpm-business", new Object[0]));
                    parentView.invokeOperation("refresh");
                }
                this.getView().close();
            }
            return;
        }
        UnAllocateRsmHelper.handleClosedCallback(this, closedCallBackEvent);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        if ("savetalent".equals(afterDoOperationEventArgs.getOperateKey())) {
            // The talent-right check runs after every savetalent operation, whatever its result,
            // with the current id and this form's entity id as the page number.
            List<Long> selectPkIds = Lists.newArrayList(this.getView().getModel().getDataEntity().getLong("id"));
            String pageNumber = this.getView().getEntityId();
            UnAllocateRsmHelper.validateTalentRight(this, selectPkIds, pageNumber, "savetalent");
        } else if ("discardpos".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            // Only a ListView parent is refreshed and notified; the source is cast to Donothing to
            // read its success message.
            if (parentView instanceof ListView) {
                ((ListView) parentView).refresh();
                Donothing operate = (Donothing) afterDoOperationEventArgs.getSource();
                parentView.showSuccessNotification(operate.getSuccessMsg().getLocaleValue());
                getView().sendFormAction(parentView);
            }
            // The view closes after a successful discard even when the parent is not a list.
            this.getView().close();
        }
    }

}
