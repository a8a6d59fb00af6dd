/*
 * Shows, as entry rows, the talent pools a candidate is retained in, and handles per-row remove
 * and transfer operations. `afterCreateNewData` loads the rows using the candidate id passed as a
 * custom parameter, and `afterBindData` hides the operation column when the parent form's data
 * status is blacklist. `beforeDoOperation` works on the current entry row: remove validates the
 * resume status, checks permission, deletes the retention record and updates the candidate's
 * unclassified status. Transfer runs in two steps joined by the page cache: `beforeDoOperation`
 * stores the candidate and pool ids and opens a pool picker, and `closedCallBack` with action
 * "savetalent" reads them back in `transferTalentPool`.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 人才盘点-保留关系表单插件类
 */
public class ReserveReListPlugin extends HRDynamicFormBasePlugin {

    /**
     * Entry and field keys; the same field names are used to read the queried retention records in
     * `setResInfoEntity`.
     */
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_RESERVETIME = "reservetime";
    private static final String KEY_TALENTPOOL = "talentpool";
    private static final String KEY_TALENTPOOLNAME = "talentpoolname";
    private static final String KEY_RESERVEPER = "reserveper";
    /**
     * Operation keys compared against the operate key in `beforeDoOperation`.
     */
    private static final String REMOVE = "remove";
    private static final String TRANSFER = "transfer";
    /**
     * Holds the candidate id as a comma-separated id string, written in the transfer branch and
     * read back in `transferTalentPool`.
     */
    private static final String TRANSFERCANDIDATEID = "transfercandidateid";//滞留时需要转递去获取的候选人
    private static final String TRANSFERTALENTPOOLID = "transfertalentpoolid";//滞留时需要转递去获取的人才库

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view=getView();
        FormShowParameter parameter = getView().getFormShowParameter();
        // `datastatus` and `id` come from this form's own show parameter and are passed to the
        // resume status validation in both branches.
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        IEntryOperate iEntryOperate = this.getModel();
        // 获取当前选中的行索引
        int entryCurrentRowIndex = iEntryOperate.getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        // 获取当前选中行的dynamicObject对象
        DynamicObject entryRowEntity = iEntryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, entryCurrentRowIndex);
        // With no current row, neither remove nor transfer does anything.
        if (entryRowEntity == null) {
            return;
        }
        // The row's `id` field holds the candidate (stdrsm) id written by `setResInfoEntity`, not
        // the retention record's id.
        long stdId = entryRowEntity.getLong("id");
        long talentId = entryRowEntity.getDynamicObject(KEY_TALENTPOOL).getLong("id");
        // Each list holds just the current row's value, because the service methods take lists;
        // `removeTalentPoolIds` has the same content as `talentPoolIds`.
        List<Long> candidateIds = new ArrayList<>(1);
        List<Long> talentPoolIds = new ArrayList<>(1);
        List<Long> removeTalentPoolIds = new ArrayList<>(1);
        candidateIds.add(stdId);
        talentPoolIds.add(talentId);
        removeTalentPoolIds.add(talentId);
            if (HRStringUtils.equals(operate.getOperateKey(), REMOVE)) {
                String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
                if (HRStringUtils.isNotEmpty(validate)) {
                    // When validation fails, the error is shown and the page is closed, so nothing
                    // is removed.
                    PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
                    return;
                }
                // Removal needs operate permission on the row's talent pool; the string is the
                // permission item checked.
                if (CheckPermissionHelper.getInstance().hasOperateAuth(talentId, "2/57Q834RUB41")) {
                    //移除后加入未滞留池
                    //去除公开可见人才库信息
                    TalentPoolOperateRecordService.getInstance().removeTalentPoolOp(candidateIds,TalentPoolOperateRecordService.getInstance()
                        .removePrePrivateTalPoo(removeTalentPoolIds));
                    //移除保留关系数据
                    DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);
                    // A non-empty result means records were removed, so the row is also deleted
                    // locally. `sendFormAction` sends the parent view's actions, including its
                    // notification, to the client.
                    if (!HRArrayUtils.isEmpty(reserveRecordDtArrays)) {
                        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("移除成功。", "ReserveReListPlugin_0", "tsc-tsrbs-formplugin", new Object[0]));
                        getModel().deleteEntryRow(KEY_ENTRY_ENTITY, entryCurrentRowIndex);
                        //修改移除源数据
                        this.getView().sendFormAction(this.getView().getParentView());
                    } else {
                        // If nothing was removed, the row stays in the entry.
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("移除失败，数据已不存在或已删除。", "ReserveReListPlugin_1", "tsc-tsrbs-formplugin", new Object[0]));
                        this.getView().sendFormAction(this.getView().getParentView());
                    }
                } else {
                    // The notification is shown on the parent view, so it must also be sent with
                    // `sendFormAction`.
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有该人才库的\"移除\"权限。", "ReserveReListPlugin_2", "tsc-tstpm-business", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                }
                //更新候选人未滞留状态
                List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
                // This status update runs after every remove that passed validation, even when the
                // permission check failed. Candidates that the query does not return are left
                // unchanged.
                if (CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
                    return;
                }
                TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds);
            } else if (HRStringUtils.equals(operate.getOperateKey(), TRANSFER)){
                String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId,dataStatus);
                if (HRStringUtils.isNotEmpty(validate)) {
                    PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
                    return;
                }
                // Transfer uses a different permission item from remove on the same pool.
                if (CheckPermissionHelper.getInstance().hasOperateAuth(talentId, "1Y+/KS0+9C8I1")) {
                    //转库跳转转库界面
                    //缓存转库必须数据
                    getPageCache().put(TRANSFERCANDIDATEID, candidateIds.toString().replaceAll("\\[|\\]", ""));
                    // A list's `toString` gives "[123]", and the regex strips the brackets to
                    // leave "123". Two ids would give "1, 2", which `stringToLongList` parses when
                    // the picker closes.
                    getPageCache().put(TRANSFERTALENTPOOLID, talentPoolIds.toString().replaceAll("\\[|\\]", ""));
                    DynamicObject[] reserveRecordDtArrays = TalentPoolFunHelper.queryReserveDtArrays(talentPoolIds, candidateIds);
                    // The cache is already written at this point; if no retention record exists,
                    // an error is shown, the view is refreshed and no picker opens.
                    if (reserveRecordDtArrays.length == 0) {
                        getView().showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。",
                                "TalentListFunService_8", "tsc-tstpm-formplugin", new Object[0]));
                        getView().updateView();
                        getView().invokeOperation("refresh");
                        return;
                    }
                    //F7排除当前候选人在的人才库包括已经转出的人才库
                    List<Long> reserveTalentPoolIds = TalentListFunService.getReserveByCandidateId(candidateIds);
                    // The picker opens asynchronously; the chosen pool arrives later in
                    // `closedCallBack`.
                    selectTalentPool(reserveTalentPoolIds);
                    this.getView().sendFormAction(this.getView().getParentView());
                } else {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有该人才库的\"转库\"权限。", "ReserveReListPlugin_5", "tsc-tstpm-business", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
    }

    /**
     * 转移人才库F7集合
     * @param reserveTalentPoolIds 保留人才库id
     */
    private void selectTalentPool(List<Long> reserveTalentPoolIds) {
        // Opens the talent pool list as a modal, single-select lookup of fixed size. The close
        // callback is registered under "savetalent", the action id `closedCallBack` switches on.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tstpm_talentpoolmgt");
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.setMultiSelect(false);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("openFormSource", "1");
        listShowParameter.setFormId("tstpm_talenttreelistf7");
        listShowParameter.setCaption(ResManager.loadKDString("转移人才库", "TALENTLIST_17",
                "tsc-tstpm-formplugin", new Object[0]));
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        listShowParameter.setCustomParam("pageNumber",
                "tstpm_stdrsm");
        listShowParameter.setCustomParam("permissionItem",
                "1Y+/5TTR4HPX1");
        // A null list adds no filter, so every pool allowed by the list is offered.
        if (reserveTalentPoolIds != null) {
            List<QFilter> qFilterList = new ArrayList<>(1);
            QFilter qFilter = new QFilter(
                    "id", "not in", reserveTalentPoolIds);
            qFilterList.add(qFilter);
            listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        }
        getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return value (for example, the picker closed without a selection) ends the
        // callback with no transfer.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // Only "savetalent" is handled; any other action id is ignored.
        switch (actionId) {
            case "savetalent":
                transferTalentPool(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * 转库
     * @param returnData 转库后的新人才库
     */
    public void transferTalentPool(Object returnData){
        // The return value is treated as the lookup's selected rows; each primary key is cast to
        // `Long` as a target pool id.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        String candidateIdsStr = getPageCache().get(TRANSFERCANDIDATEID);
        String oldTalentPoolIdsStr = getPageCache().get(TRANSFERTALENTPOOLID);
        // Without both cached values from the transfer branch, nothing is transferred.
        if (HRStringUtils.isEmpty(candidateIdsStr) || HRStringUtils.isEmpty(oldTalentPoolIdsStr)){
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsStr);
        List<Long> oldTalentPoolIds = TalentListFunService.stringToLongList(oldTalentPoolIdsStr);
        // Candidates are moved from the cached old pools to the selected pools; the view is passed
        // so the service can act on it.
        TalentListFunService.transferTalentPool(candidateIds,oldTalentPoolIds,talentPoolIds,getView());
    }

    /**
     * 数据初始化
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom parameters, the entry keeps whatever rows it was created with.
        if (customParams.size() == 0) {
            return;
        }
        //取候选人id
        Object stdIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        //用候选人id查出人才库保留关系表有的人才库
        Long stdId = stdIdObj == null ? null : Long.parseLong(stdIdObj.toString());
        // `stdId` is null when no `id` parameter was passed; the query receives it as is.
        DynamicObject[] resDynObj = TalentListServiceHelper.getInstance().getReserveReListInfo(stdId);
        // If no records are found, the existing entry rows are not cleared.
        if (resDynObj.length == 0) {
            return;
        }
        // The entry is cleared and then given exactly one row per record, so index i in
        // `setResInfoEntity` addresses the row for record i.
        getModel().deleteEntryData(KEY_ENTRY_ENTITY);
        //需要修改行数，多余就删除少的就新增
        getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY, resDynObj.length);
        //设置录入的数据
        setResInfoEntity(resDynObj);
    }
    
    /*
     *黑名单数据隐藏操作列
     */
    @Override
    public void afterBindData(EventObject event) {
        // The status is read from the parent's show parameter; with no parent view, the operation
        // column stays visible.
        if (getView().getParentView() != null) {
            String dataStatus = (String) getView().getParentView().getFormShowParameter().getCustomParam("datastatus");
            if (StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(),dataStatus)) {
                this.getView().setVisible(false,new String[] {"operationcolumnap"});
            }
        }
    }

    /**
     * 设置候选人滞留相关信息
     * @param resDynObj 查询出的人才库和候选人滞留数据
     */
    private void setResInfoEntity(DynamicObject[] resDynObj) {
        // Row i is filled from record i. The candidate id from `stdrsm.id` goes into the row's
        // `id` field, which `beforeDoOperation` later reads as the candidate id.
        for (int i = 0; i < resDynObj.length; i++) {
            getModel().setValue("id", resDynObj[i].getLong("stdrsm.id"),i);
            getModel().setValue(KEY_RESERVETIME, resDynObj[i].get(KEY_RESERVETIME),i);
            // The full pool object is stored so `beforeDoOperation` can read its id; the name is
            // copied separately for display.
            getModel().setValue(KEY_TALENTPOOL, resDynObj[i].get(KEY_TALENTPOOL),i);
            getModel().setValue(KEY_TALENTPOOLNAME, resDynObj[i].get("talentpool.name"),i);
            getModel().setValue(KEY_RESERVEPER, resDynObj[i].get(KEY_RESERVEPER),i);
        }
    }
}
