/*
 * Drives the standard resume detail page, from the checks made before it opens to the toolbar
 * actions on it. preOpenForm validates the requested resume and writes its status ("datastatus"),
 * its record id ("id") and "sourcevid" into the show parameter's custom parameters; every later
 * handler reads its state back from these parameters rather than from fields. afterBindData loads
 * the header, detail and label subpages and sets which buttons show, then registers a client
 * callback, and clientCallBack loads the remaining tab pages. Toolbar clicks first recheck the
 * resume's status, then are dispatched through CLICK_MAP, mostly via a permission check that opens
 * a picker or dialog. The "savetalent" and "selectposition" pickers return through closedCallBack,
 * which saves records and refreshes the matching subpage, while delete runs as itemClick confirm,
 * confirmCallBack, the "delete" operation, then afterDoOperation.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.ResumeAttentionService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tstpm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeAttentionEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 人才详情页
 * 注意：使用本页面时，请注意判断即将上载的数据是否允许展示，见preOpenForm,后续修改时，请确保方法内容被正常执行
 *
 */
public class CandidateDetailPagePlugin extends HRDynamicFormBasePlugin {

    /**
     * Used only by preOpenForm, to log the loaded data status and resume id.
     */
    private static final Log logger = LogFactory.getLog(CandidateDetailPagePlugin.class);

    /**
     * Key of the panel that hosts the label subpage; afterBindData passes it as the target key of
     * the label parameters.
     */
    private static final String PANEL_LABEL_SHOW = "flexpanelap2";
    /**
     * Maps toolbar item keys to their handlers; itemClick looks up the clicked key and calls the
     * handler with an empty map, which every handler ignores. Keys absent from the map, such as
     * "bardelete" and "baritemap1", trigger nothing through it.
     */
    private final HashMap<String, Consumer<Map<String, Object>>> CLICK_MAP = new HashMap<>(8);
    /**
     * Key of the first toolbar; registerListener also listens on the same key with "1" appended.
     */
    private static final String TOOL_TOOLBARAP = "toolbarap";

    /**
     * Eight of the eleven entries route through judgeIsEjectTips with their own key, so each such
     * key must match a case there or the click does nothing; "addtracerecord", "baritemap" and
     * "attention" call their handlers directly.
     */
    public CandidateDetailPagePlugin() {
        CLICK_MAP.put("addtracerecord", map -> addTraceRecord());
        CLICK_MAP.put("savetalent", map -> judgeIsEjectTips("savetalent"));
        CLICK_MAP.put("selectposition", map -> judgeIsEjectTips("selectposition"));
        CLICK_MAP.put("baritemap", map -> refreshPage());
        CLICK_MAP.put("btn_sendntfc", map -> judgeIsEjectTips("btn_sendntfc"));
        CLICK_MAP.put("btn_invite", map -> judgeIsEjectTips("btn_invite"));
        CLICK_MAP.put("attention", map -> operateAttention());
        CLICK_MAP.put("btn_invitedelivery", map -> judgeIsEjectTips("btn_invitedelivery"));
        CLICK_MAP.put("btn_share", map -> judgeIsEjectTips("btn_share"));
        CLICK_MAP.put("btn_add_blacklist", map -> judgeIsEjectTips("btn_add_blacklist"));
        CLICK_MAP.put("btn_remove_blacklist", map -> judgeIsEjectTips("btn_remove_blacklist"));
    }

    /**
     *
     * @Description 打开当前页面之前，对当前人员的数据进行判断，如果当前人员数据合法性无法通过，将会取消打开当前页面，并提示失败信息。<br>
     * @注意 如果需要修改本段代码或其后续代码，请确保代码可以正常进入 if 的 false逻辑，即 validate返回结果中不包含错误信息
     *
     * @param args preOpenForm事件参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // 判断数据是否合法
        FormShowParameter parameter = args.getFormShowParameter();
        // A non-empty message means the resume may not be shown; cancelling stops the page from
        // opening and shows the message. The early return matters because the following steps
        // parse "id" and load the record, which would fail for data the check rejects.
        String validate = ResumeValidateHelper.stdRsmDetailOpenValidate(parameter);
        if (HRStringUtils.isNotEmpty(validate)) {
            args.setCancel(true);
            args.setCancelMessage(validate);
            return;
        }

        // 获取再动态中跳转时用到的Id参数
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // 获取人员状态
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        // The incoming "id" is parsed from its string form, so both String and numeric parameters
        // work, and the record is looked up by it. The status read here decides the caption below,
        // and later decides button visibility and which subpages load.
        String dataStatus = stdRsmDy.getString("datastatus");
        logger.info("CandidateDetailPagePlugin.preOpenForm.dataStatus:[{}]", dataStatus);
        // 将数据状态保存到参数
        parameter.setCustomParam("datastatus", dataStatus);
        // 将标准简历id保存到参数
        logger.info("CandidateDetailPagePlugin.preOpenForm.stdRsmId:[{}]", stdRsmDy.get("id"));
        // Overwrites "id" with the loaded record's own id, so every later handler (afterBindData,
        // itemClick, delete and the pickers) works on the record that was actually found, not on
        // the incoming value.
        parameter.setCustomParam("id", stdRsmDy.get("id"));
        // 是否为简易标准简历
        String isSimpleStdRsm = (String) args.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // 人员姓名
        String fullName = stdRsmDy.getString("fullname");
        // 截取名字，长度大于8的后面加 ...
        if (fullName.length() > 8) {
            // 取前8位
            fullName = fullName.substring(0, 8) +"...";
        }
        // 判断如果是否为黑名单人员，设置标题为黑名单标题
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && null == isSimpleStdRsm) {
            // The blacklist caption is used only when the status is blacklisted and the page is
            // not in simple mode; otherwise the standard-resume caption is used. Before that the
            // full name is cut to its first 8 characters plus "...", so a 10-character name shows
            // as 11 characters; names of 8 or fewer are kept whole.
            args.getFormShowParameter().setCaption(String.format(Locale.ROOT,
                ResManager.loadKDString("黑名单-%s", "CandidateDetailPagePlugin_0", "tsc-tstpm-formplugin"), fullName));
        } else {
            // 默认标题
            args.getFormShowParameter().setCaption(
                String.format(Locale.ROOT,
                    ResManager.loadKDString("标准简历-%s", "CandidateDetailPagePlugin_3", "tsc-tstpm-formplugin"),
                    fullName));
        }

        // Stored so afterBindData can hand it to the label subpage as the resume id.
        Long sourceVid = stdRsmDy.getLong("sourcevid");
        parameter.setCustomParam("sourcevid", sourceVid);

    }

    /**
     * 注册监听器
     *
     * @param e evt
     */
    @Override
    public void registerListener(EventObject e) {
        // Registers clicks on both toolbars, "toolbarap" and "toolbarap1", so itemClick receives
        // keys from either one.
        super.registerListener(e);
        addItemClickListeners(TOOL_TOOLBARAP, TOOL_TOOLBARAP + "1");
    }

    /**
     * 初始化插件
     *
     * @param e evt
     */
    @Override
    public void afterBindData(EventObject e) {
        // Runs after preOpenForm has filled the custom parameters it reads. The header goes in
        // first, then the lower detail tab, then the labels once their editability is settled,
        // then the right-down panel, visibility and the attention button. The remaining tabs are
        // deferred to clientCallBack.
        IFormView view = this.getView();

        // Null means normal mode. Any non-null value selects simple mode in this method and in
        // loadSubPage, but setVisible hides items only for the exact value "1".
        String isSimpleStdRsm = (String)this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");

        // 获取再动态中跳转时用到的Id参数
        long stdRsmId = (Long)view.getFormShowParameter().getCustomParam("id");
        // A "tsrsc" business app id switches both the header loader and the detail form to their
        // alternate versions.
        Object appId = this.getView().getFormShowParameter().getCustomParam("bizappid");

        Long sourceVid = (Long)view.getFormShowParameter().getCustomParam("sourcevid");

        // 绑定值到人员标签插件
        AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
        // Labels start out editable and unfolded with the user's own labels shown; the checks
        // below may then turn editing off.
        aiInsightParamEntity.setAppRsmId(sourceVid);
        aiInsightParamEntity.setTargetKey(PANEL_LABEL_SHOW);
        aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.OUT_STDRSM.getId());
        aiInsightParamEntity.setShowMyLabel(true);
        aiInsightParamEntity.setCanEditLabel(true);
        aiInsightParamEntity.setFold(false);

        // 加载人员卡片页面

        if (ObjectUtils.isNotEmpty(appId) && "tsrsc".equals((String)appId)) {
            ResumeFormHelper.loadHeadPage(view, "tstpm_head_template", "flex_head");
        } else {
            ResumeFormHelper.loadPage(view, "tstpm_head_template", "flex_head");

        }
        // 判断 如果是为黑名单，不能编辑标签
        String dataStatus = (String)this.getView().getFormShowParameter().getCustomParam("datastatus");
        // Blacklisted resumes in normal mode get read-only labels; simple mode also disables
        // editing below, whatever the status.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null) {
            aiInsightParamEntity.setCanEditLabel(false);
        }
        // 使用简易标准简历，设置部分信息不可显示
        if (null != isSimpleStdRsm) {
            // 加载下方资料信息
            ResumeFormHelper.loadPage(view, "tstpm_stdrsm_detail", "tabstdrsm");
            // 设置不可编辑标签
            aiInsightParamEntity.setCanEditLabel(false);
        } else {
            // 加载下方资料信息
            if (ObjectUtils.isNotEmpty(appId) && "tsrsc".equals((String)appId)) {
                // In normal mode the detail form goes into "tabdetail", chosen by app id; in
                // simple mode it goes into "tabstdrsm" instead.
                ResumeFormHelper.loadPage(view, "tstpm_scsrstdrsm_detail", "tabdetail");
            } else {
                ResumeFormHelper.loadPage(view, "tstpm_stdrsm_detail", "tabdetail");
            }
        }
        // Called only after both editability checks, so the label page opens with the final
        // canEditLabel value.
        LabelDataHelper.showAppRsmDefaultLabelPage(view, aiInsightParamEntity);
        // 默认加载右下角展示信息
        ResumeFormHelper.loadRightDownPage(view);
        // 设置可见
        this.setVisible();
        // 设置按钮
        this.setAttentionBtn(stdRsmId);
        // The callback name is the entity type name, which is how clientCallBack recognises its
        // own callback before loading the tab pages.
        getView().addClientCallBack(getModel().getDataEntityType().getName(), 100);
    }

    /**
     * 设置可见
     *
     */
    private void setVisible() {
        // Has three effective outcomes. Normal mode with the effecting status hides only the
        // remove-blacklist button. Normal mode with any other status hides the tabs and action
        // buttons but leaves remove-blacklist visible. Simple mode "1" hides the tabs and every
        // action button. Any other non-null simple flag changes nothing.
        String dataStatus = (String)this.getView().getFormShowParameter().getCustomParam("datastatus");
        String isSimpleStdRsm = (String)this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");

        if (null == isSimpleStdRsm) {
            if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                this.getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"tabap3", "savetalent", "selectposition",
                    "btn_sendntfc", "btn_invite", "btn_invitedelivery", "btn_share", "attention", "btn_add_blacklist",
                    "bardelete", "flexpanelcard", "rightdown"});
            }
        } else if (StringUtils.equals("1", isSimpleStdRsm)) {
            this.getView().setVisible(Boolean.FALSE,
                new String[] {"tabtalent", "tabemploy", "tabap2", "tabpageap8",
                    // 操作按钮
                    "savetalent", "selectposition", "btn_sendntfc", "btn_invite", "btn_invitedelivery", "btn_share",
                    "attention", "btn_add_blacklist", "bardelete", "btn_remove_blacklist",
                    // 沟通记录、简历轨迹
                    "tabtrail", "tabpageapor"});
        }
    }

    /**
     * 常用客户端回调事件
     *
     * @param event ClientCallBackEvent
     */
    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        // Acts only on the callback registered at the end of afterBindData, so callbacks under
        // other names pass through untouched.
        if (getModel().getDataEntityType().getName().equals(event.getName())) {
            FormShowParameter parameter = this.getView().getFormShowParameter();
            long stdRsmId = (Long)parameter.getCustomParam("id");
            // 页面加载
            this.loadSubPage();

            // 加载个人简历信息
            ResumeFormHelper.showResumeORForm(getView(), stdRsmId);
        }
    }

    /**
     * 在删除前
     *
     * @param args BeforeDoOperationEventArgs
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // For "delete" only, the resume id goes into the operation option as the string variable
        // "stdrsm" for the server-side logic; other operations pass through unchanged.
        super.beforeDoOperation(args);
        // 在删除前，在参数中添加stdRsmId
        FormOperate operate = ((FormOperate)args.getSource());
        String operateKey = operate.getOperateKey();
        if (operateKey.equals("delete")) {
            // 获取标准简历id
            long stdRsmId = (Long)getView().getFormShowParameter().getCustomParam("id");
            // 加入参数，供后端逻辑使用
            operate.getOption().setVariableValue("stdrsm", String.valueOf(stdRsmId));
        }
    }

    /**
     * 确认框回调
     *
     * @param event MessageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // The "delete" callback id comes from the ConfirmCallBackListener created in itemClick for
        // "bardelete". Only a Yes answer proceeds.
        super.confirmCallBack(event);
        if (event.getCallBackId().equals("delete")) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                String dataStatus = (String)getView().getFormShowParameter().getCustomParam("datastatus");
                long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");

                // 校验当前标准简历的状态
                String checkResult = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
                // A failed status check shows the error on the main view and closes this page
                // through PageUtils, so the delete is never invoked.
                if (ObjectUtils.isNotEmpty(checkResult)) {
                    PageUtils.showErrorNotificationAndClosePage(this.getView().getMainView(), this.getView(),
                        this.getView(), checkResult);
                    return;
                }
                // 在删除前进行校验
                String message = ResumeValidateHelper.stdRsmDeleteValidate(getView(), stdRsmId);
                // The delete check is repeated after confirmation because the confirm dialog sits
                // between the click and the delete. The delete operation is invoked only when the
                // check returns an empty message, and that operation then passes through
                // beforeDoOperation, which adds the id.
                if (HRStringUtils.isEmpty(message)) {
                    getView().invokeOperation("delete");
                }
            }
        }
    }

    /**
     * 在删除后
     *
     * @param args AfterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // After a successful delete, the notification is shown on the main view and pushed to the
        // client with sendFormAction before this page closes. A null result, or a failed one,
        // leaves the page open.
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        if (args.getOperateKey().equals("delete")) {
            Optional.ofNullable(result).ifPresent(data -> {
                if (data.isSuccess()) {
                    IFormView mainView = getView().getMainView();
                    mainView.showSuccessNotification(ResManager.loadKDString("删除成功，移除至简历回收站。",
                            "CandidateDetailPagePlugin_14", "tsc-tstpm-formplugin"));
                    getView().sendFormAction(mainView);
                    getView().close();

                }
            });
        }
    }

    /**
     * 加载下方内容
     */
    private void loadSubPage() {
        // Runs from clientCallBack. Simple mode loads nothing here, an effecting status loads the
        // full tab set, and any other status loads the blacklist info page plus the same set.
        String dataStatus = (String)this.getView().getFormShowParameter().getCustomParam("datastatus");
        String isSimpleStdRsm = (String)this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // 表单页面加载下方页面
        if (null == isSimpleStdRsm) {
            if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                this.getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
                // 加载完成的全部页面
                this.loadCompleteDetailPage();
            } else {
                this.loadBlacklistDetailPage();
            }

        }
    }

    /**
     * 加载完整的简历详情子页面
     */
    private void loadCompleteDetailPage() {
        IFormView view = this.getView();
        // Each call puts a form into the named container. updatePageView later finds the reserve,
        // application and delivery pages by the cache key made of the form id plus "pageid", e.g.
        // "tstpm_reserverelistpageid".
        ResumeFormHelper.loadPage(view, "tstpm_stdrsmhis_record", "tabhis");
        ResumeFormHelper.loadPage(view, "tstpm_reserverelist", "tabtalent");
        ResumeFormHelper.loadPage(view, "tstpm_applyrecord_list", "tabapply");
        ResumeFormHelper.loadPage(view, "tstpm_delivery_record", "tabdevliver");
        ResumeFormHelper.loadTabPage(view, "tsrbd_noticetab", "tabnotice");
    }

    /**
     * 加载黑名单简历信息页面
     */
    private void loadBlacklistDetailPage() {
        IFormView view = this.getView();
        // The blacklist information goes into "resumeeikon" before the full tab set, so
        // blacklisted resumes show the same tabs plus this page.
        ResumeFormHelper.loadPage(view, "tstpm_blacklist_info", "resumeeikon");
        // 加载完整的人员页面
        this.loadCompleteDetailPage();
    }

    /**
     * closedCallBack
     *
     * @param closedCallBackEvent 对话框关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Empty return data, as when a picker is closed without a selection, ends the callback.
        // Only the two picker action ids do any work here; the notification, share and blacklist
        // dialogs register close callbacks that fall through to default.
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            // 储备到人才库
            case "savetalent":
                // The talent-pool tab is refreshed only after the reserve records are saved, so it
                // shows the new rows.
                this.operateReserveRecord(actionId, returnData);
                this.updatePageView("tstpm_reserverelist");
                break;
            // 推荐到职位
            case "selectposition":
                // A recommendation can create application and delivery records, so both of those
                // tabs are refreshed.
                this.recommend2Position(returnData);
                this.updatePageView("tstpm_applyrecord_list");
                this.updatePageView("tstpm_delivery_record");
                break;
            default:
                break;
        }
    }

    /**
     * 刷新子页面
     *
     * @param page 子页面标识
     */
    private void updatePageView(String page) {
        // 刷新子页面
        String pageID = getPageCache().get(page + "pageid");
        // 获取页面
        getView().getView(pageID).invokeOperation("refresh");
        // The child view is found through the page id cached under "<page>pageid". After its
        // refresh, sendFormAction pushes the child's changes to the client.
        getView().sendFormAction(getView().getView(pageID));
    }

    /**
     * 推荐标准简历到职位
     *
     * @param returnData 选中行
     */
    private void recommend2Position(Object returnData) {
        // 获取标准简历id
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // returnData is the selection from the position picker opened by selectPositions, and each
        // row's primary key is a position id.
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // 职位推荐
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)returnData;
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long positionId = (Long)listSelectedRow.getPrimaryKeyValue();
            positionIds.add(positionId);
        }

        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdRsmId);

        // Saves applications for the one candidate against every selected position. A true flag
        // means success and shows the title message.
        TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds, positionIds);
        // 适配失败提示
        if (talentPoolFallMessage.getFlag()) {
            getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
            return;
        }
        // On failure with no detail text only the title is shown as an error; with detail text, an
        // operation-result form lists the errors instead.
        if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
            // 失败,但是无附加错误信息
            getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
            return;

        }
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
            talentPoolFallMessage.getTitleMsg(), talentPoolFallMessage.getErrorMsgTotal(), false);
        getView().showForm(formShowParameter);
    }

    /**
     * 将选中的人才库储备记录保存
     *
     * @param actionId 操作KEY
     * @param returnData 返回选中数据
     */
    private void operateReserveRecord(String actionId, Object returnData) {
        // 获取标准简历id
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // returnData is the multi-selection from the talent pool picker opened by
        // selectTalentPool, and each row's primary key is a talent pool id.
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdRsmId);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long)listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        int errorCount;
        switch (actionId) {
            // 储备到人才库
            case "savetalent":
                // An empty array means there is nothing to save, so the method returns before
                // saving, notifying, removing from pool 1010 or recording the operation.
                DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
                if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
                    return;
                }
                // The reserve records are saved through the "save" operation, and the resume's
                // talent pool information is updated whether or not any of them failed validation.
                OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tstpm_reservere",
                    addReserveDtArrays, OperateOption.create());
                // 更新标准简历的人才库信息
                StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
                // 储备总数
                int totalCount = talentPoolIds.size() * candidateIds.size();
                // With one candidate the total equals the number of pools chosen: 3 pools gives 3,
                // so errors show the detailed result form, and 1 pool with 1 error shows the short
                // failure notification.
                errorCount = addOperationResult.getValidateResult().errorSize();
                if (totalCount > 1) {
                    if (errorCount > 0) {
                        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessage(addReserveDtArrays,
                            addOperationResult);
                        // An empty message map returns early, which also skips the modify-time
                        // update, the removal from pool 1010 and the operation record.
                        if (returnMap.isEmpty()) {
                            return;
                        }
                        // 页面提示
                        FormShowParameter formShowParameter = GenerateFormShowParamUtils
                            .generateBosOperationResultFormShowParam(returnMap.get("titleMsg"),
                                returnMap.get("errorMsgTotal"), false);
                        getView().showForm(formShowParameter);
                    } else {
                        TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
                    }
                } else if (errorCount > 0) {
                    TalentListFunService.showPageNotification(this.getView(), false, "savetalent");
                } else {
                    TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
                }
                // 更新标准简历修改日期
                StandardResumeDataHelper.updateModifyTime(candidateIds);
                // 从人才库 1010 中移除选中的数据
                List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
                // The removal runs after a save even when some records failed validation, as long
                // as the early returns above were not taken.
                unClassifiedCTalentPools.add(1010L);
                TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
                // 记录人才库操作
                TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
                // Only "savetalent" is handled; any other action id leaves the lists built above
                // unused.
                break;

            default:
                break;

        }
    }

    /**
     * 判断是否弹出提示
     *
     */
    private void judgeIsEjectTips(String key) {
        // Without an "id" parameter the click is ignored silently. Otherwise the id is wrapped in
        // a one-element list, because the permission and messaging helpers take lists of
        // candidates.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object stdRsmId = customParams.get("id");
        if (stdRsmId == null) {
            return;
        }
        Long stdId = Long.parseLong(stdRsmId.toString());
        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdId);
        // 针对操作来判断是否有权限
        switch (key) {
            // 入库弹窗提示公共方法
            case "savetalent":
                // "tstpm_stdrsm" is passed explicitly here, but setPromptInfo uses the same value
                // when given null, so every case below is checked against the same page number.
                String btnName = ResManager.loadKDString("储备到人才库", "CandidateDetailPagePlugin_1",
                        "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName, "tstpm_stdrsm")) {
                    this.selectTalentPool();
                }
                break;
            case "selectposition":
                String btnName2 = ResManager.loadKDString("推荐到职位", "CandidateDetailPagePlugin_2",
                        "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName2, null)) {
                    this.selectPositions();
                }
                break;
            case "btn_sendntfc":
                String btnName3 = ResManager.loadKDString("发通知",  "CandidateDetailPagePlugin_4", "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName3, null)) {
                    // The close callback carries the button key, but closedCallBack has no case
                    // for it, so closing this dialog refreshes nothing.
                    CloseCallBack closeCallBackSend = new CloseCallBack(this, "btn_sendntfc");
                    CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                            MsgSceneEnum.SEND_NOTIFICATION, candidateIds, closeCallBackSend);
                }
                break;
            case "btn_invite":
                String btnName4 = ResManager.loadKDString("邀请更新简历", "CandidateDetailPagePlugin_5", "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName4, null)) {
                    CloseCallBack closeCallBackUpdate = new CloseCallBack(this, "btn_invite");
                    CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                            MsgSceneEnum.INVITE_UPDATE_RESUME, candidateIds, closeCallBackUpdate);
                }
                break;
            case "btn_invitedelivery":
                String btnName5 = ResManager.loadKDString("邀请投递简历", "CandidateDetailPagePlugin_6", "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName5, null)) {
                    CloseCallBack closeCallBackDelivery = new CloseCallBack(this, "btn_invitedelivery");
                    CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                            MsgSceneEnum.INVITE_DELIVERY_RESUME, candidateIds, closeCallBackDelivery);
                }
                break;
            case "btn_share":
                String btnName6 = ResManager.loadKDString("分享候选人", "CandidateDetailPagePlugin_7", "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName6, null)) {
                    CloseCallBack closeCallBackShare = new CloseCallBack(this, "btn_share");
                    CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                            MsgSceneEnum.SHARE_CANDIDATE, candidateIds, closeCallBackShare);
                }
                break;
            case "btn_add_blacklist":
                // 黑名单操作
                String btnName7 = ResManager.loadKDString("加入黑名单", "CandidateDetailPagePlugin_13", "tsc-tstpm-formplugin");
                if (this.setPromptInfo(key, candidateIds, btnName7, null)) {
                    CloseCallBack closeCallBackAddBlacklist = new CloseCallBack(this, "btn_add_blacklist");
                    // The two blacklist cases open the same form with the same parameters and
                    // differ only in operatetype, "1" here and "2" below.
                    Map<String, Object> customParamMap = Maps.newHashMapWithExpectedSize(2);
                    customParamMap.put("stdRsmId", stdId);
                    customParamMap.put("operatetype", "1");
                    CandidateDetailPageHelper.openDynamicForm(this.getView(),
                            "tstpm_blacklist_operate", ShowType.NonModal, closeCallBackAddBlacklist, customParamMap);
                }
                break;
            case "btn_remove_blacklist":
                // 黑名单操作
                if (this.setRemoveBlacklistPromptInfo()) {
                    CloseCallBack closeCallBackRemoveBlacklist = new CloseCallBack(this, "btn_remove_blacklist");
                    Map<String, Object> customParamMap = Maps.newHashMapWithExpectedSize(2);
                    customParamMap.put("stdRsmId", stdId);
                    customParamMap.put("operatetype", "2");
                    CandidateDetailPageHelper
                        .openDynamicForm(this.getView(), "tstpm_blacklist_operate", ShowType.NonModal,
                            closeCallBackRemoveBlacklist, customParamMap);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 操作权限提示信息
     *
     * @param key 事件关键字
     * @param candidateIds 人员ID
     * @param btnName 名称
     * @param pageNumber 页面编号
     * @return 是否有权限
     */
    private boolean setPromptInfo(String key, List<Long> candidateIds,
        String btnName, String pageNumber) {
        // An empty or null page number falls back to "tstpm_stdrsm". With a single candidate, any
        // returned id means permission is granted; an empty list builds the message from the "you
        // do not have" text, the quoted button name and the "permission" text, shows it as an
        // error, and returns false.
        if (HRStringUtils.isEmpty(pageNumber))
            pageNumber="tstpm_stdrsm";
        List<Long> checkButtonIds =
                CheckPermissionHelper.getInstance().getCurTalentAuth(key, candidateIds, pageNumber);
        if (checkButtonIds.size() == 0) {
            StringBuilder operaBtnStrBu = new StringBuilder();
            operaBtnStrBu.append(ResManager.loadKDString("您没有", "CandidateDetailPagePlugin_8",
                    "tsc-tstpm-formplugin"));
            operaBtnStrBu.append("\"");
            operaBtnStrBu.append(btnName);
            operaBtnStrBu.append("\"");
            operaBtnStrBu.append(ResManager.loadKDString("的权限。", "CandidateDetailPagePlugin_9",
                    "tsc-tstpm-formplugin"));
            this.getView().showErrorNotification(operaBtnStrBu.toString());
            return false;
        } else {
            return true;
        }
    }

    /**
     * 移除黑名单权限提示信息
     *
     * @return 是否有权限
     */
    private boolean setRemoveBlacklistPromptInfo() {
        // The permission item string is passed through unchanged. On denial the quoted button name
        // is inserted into the %s of the message.
        boolean hasPermission= CheckPermissionHelper.getInstance()
            .checkBlackListPermission("2=R5A8GH5AVY");
        if (!hasPermission){
            String btnName = ResManager.loadKDString("“移除黑名单”", "BlacklistOperatePlugin_7", "tsc-tstpm-formplugin");
            this.getView().showErrorNotification(String
                            .format(Locale.ROOT, ResManager.loadKDString("您没有%s的权限。", "CandidateDetailPagePlugin_15", "tsc-tstpm-formplugin"), btnName));
        }
        return hasPermission;
    }

    /**
     * 弹出储备人才弹窗
     *
     */
    private void selectTalentPool() {
        // Opens the talent pool tree as a modal multi-select lookup, 960 by 580 pixels. Its close
        // callback id "savetalent" sends the selection through closedCallBack to
        // operateReserveRecord. The page number and permission item are passed to the opened list
        // as custom parameters.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tstpm_talentpoolmgt");
        listShowParameter.setFormId("tstpm_talenttreelistf7");
        listShowParameter.setCaption(
                ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tstpm-formplugin"));
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(
                new CloseCallBack(this, "savetalent"));
        listShowParameter.setCustomParam("pageNumber", "tstpm_stdrsm");
        listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX1");
        this.getView().showForm(listShowParameter);
    }

    /**
     * 弹显示职位窗
     *
     */
    private void selectPositions() {
        // The position picker uses the same 960 by 580 size as the talent pool picker. Its close
        // callback id "selectposition" sends the selection to recommend2Position.
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");

        // 推荐到职位
        ListShowParameter positionListShow = new ListShowParameter();
        positionListShow.setBillFormId("tssrm_position_add");
        positionListShow.setFormId("bos_listf7");
        positionListShow.getOpenStyle().setInlineStyleCss(css);
        positionListShow.setMultiSelect(true);
        positionListShow.setShowTitle(false);
        positionListShow.setLookUp(true);
        positionListShow.setCaption(
                ResManager.loadKDString("请选择职位", "TALENTLIST_11", "tsc-tstpm-formplugin"));

        // 设置职位只能推荐 A，C状态
        List<QFilter> qFilterList = new ArrayList<>(1);
        // The "in" filter keeps only positions whose status is A or C, so no other position can be
        // chosen.
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        qFilterList.add(statusFilter);
        positionListShow.getListFilterParameter().setQFilters(qFilterList);

        positionListShow.getOpenStyle().setShowType(ShowType.Modal);
        positionListShow.setCloseCallBack(
                new CloseCallBack(this, "selectposition"));

        this.getView().showForm(positionListShow);
    }

    /**
     * 按钮点击事件
     *
     * @param evt ItemClickEvent
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Every key except "baritemap1" is rechecked first, including the "baritemap" refresh.
        // Blacklisted resumes use the blacklist detail-page check and all others the general one.
        long stdRsmId = (Long)getView().getFormShowParameter().getCustomParam("id");

        // 按钮标识
        String key = evt.getItemKey();

        String dataStatus = (String)this.getView().getFormShowParameter().getCustomParam("datastatus");

        // 除 baritemap1 外，操作前校验当前标准简历状态
        if (!StringUtils.equals("baritemap1", key)) {
            // 判断当前人员是否存在或者处于黑名单中
            String checkResult = StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)
                ? StdRsmBusiAppHelper.checkBlacklistDetailPageStdRsmDataStatus(stdRsmId)
                : StdRsmBusiAppHelper.checkStdRsmDataStatus(stdRsmId);

            // A result that is empty or only whitespace counts as passing. Any other text is shown
            // on the main view, pushed to the client, and this page closes without running the
            // action.
            if (checkResult.trim().length() > 0) {
                IFormView mainView = this.getView().getMainView();
                mainView.showErrorNotification(checkResult);
                this.getView().sendFormAction(mainView);
                this.getView().close();
                return;
            }
        }

        // "bardelete" is validated before the confirmation. If it passes, the confirm dialog
        // answers to confirmCallBack under the id "delete". Because "bardelete" has no CLICK_MAP
        // entry, the lookup that follows does nothing for it.
        if ("bardelete".equals(key)) {
            String message = ResumeValidateHelper.stdRsmDeleteValidate(this.getView(), stdRsmId);
            if (HRStringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("确认删除标准简历？",
                        "CandidateDetailPagePlugin_16", "tsc-tstpm-formplugin");
                String detailMessage = ResManager.loadKDString(
                        "请谨慎操作。删除标准简历后，在人才库、沟通记录、待分配简历同步删除该标准简历信息。",
                        "CandidateDetailPagePlugin_17", "tsc-tstpm-formplugin");
                this.getView().showConfirm(message, detailMessage, MessageBoxOptions.OKCancel,
                        ConfirmTypes.Delete, new ConfirmCallBackListener("delete", this));
            }
        }

        // 点击对应的key，按钮
        Optional.ofNullable(CLICK_MAP.get(key)).ifPresent(con -> con.accept(new HashMap<>(0)));

    }

    /**
     * 新增沟通记录按钮事件
     */
    private void addTraceRecord() {
        // Opens the trace record form as a modal with the same resume id. No close callback is
        // set, so nothing on this page refreshes when it closes.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tstpm_tracerecord");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", getView().getFormShowParameter().getCustomParam("id"));
        getView().showForm(parameter);
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Bound to "baritemap" in CLICK_MAP, so it runs only after itemClick's status check has
        // passed.
        this.getView().invokeOperation("refresh");

    }

    /**
     * 关注
     */
    private void operateAttention() {
        // 获取关注类型
        String resumeType = ResumeAttentionEnum.getNumberByName(this.getView().getEntityId());
        // 获取标准简历id
        Long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");
        // Toggles the current state: a followed resume is unfollowed, otherwise attention records
        // are built and saved. An empty build result returns before the button and header are
        // refreshed.
        boolean isAttention = ResumeAttentionHelper.isAttention(stdRsmId, resumeType);
        List<Long> stdRsmIds = new ArrayList<>(1);
        stdRsmIds.add(stdRsmId);
        if (isAttention) {
            // 取消关注
            ResumeAttentionHelper.remAttention(stdRsmIds, resumeType);
        } else {
            // 加入关注
            DynamicObject[] addAttentionDtArrays = ResumeAttentionService.addAttention(stdRsmIds, resumeType);
            if (HRArrayUtils.isEmpty(addAttentionDtArrays)) {
                return;
            }
            SaveServiceHelper.saveOperate("save", "tstpm_attention", addAttentionDtArrays, OperateOption.create());
        }
        // 刷新人员卡片页面
        this.setAttentionBtn(stdRsmId);
        // The header subpage is found by the page id cached under "tstpm_head_templatepageid",
        // refreshed, and pushed to the client so its display matches the new attention state.
        String headTemplatePageId = this.getView().getPageCache().get("tstpm_head_templatepageid");
        IFormView view = this.getView().getView(headTemplatePageId);
        view.invokeOperation("refresh");
        this.getView().sendFormAction(view);
    }

    /**
     * 根据简历状态设置关注Btn
     * 
     * @param stdRsmId 简历ID
     */
    private void setAttentionBtn(long stdRsmId) {
        // 获取关注类型
        String resumeType = ResumeAttentionEnum.getNumberByName(this.getView().getEntityId());
        // 初始化关注按钮
        boolean isAttention = ResumeAttentionHelper.isAttention(stdRsmId, resumeType);
        // showMap holds a reference to map, so the text added to map after the put still reaches
        // updateControlMetadata. Only the "zh_CN" text is set, and the "imageat" icon is visible
        // exactly when the resume is followed.
        Map<String, Object> showMap = new HashMap<>(16);
        Map<String, Object> map = new HashMap<>(16);
        if (isAttention) {
            showMap.put("text", map);
            map.put("zh_CN", ResManager.loadKDString("取消关注", "Attention_1", "tsc-tstpm-formplugin"));
            this.getView().setVisible(Boolean.TRUE, "imageat");
        } else {
            showMap.put("text", map);
            map.put("zh_CN", ResManager.loadKDString("关注", "Attention_2", "tsc-tstpm-formplugin"));
            this.getView().setVisible(Boolean.FALSE, "imageat");
        }
        this.getView().updateControlMetadata("attention", showMap);
    }

    /**
     * 在关闭前
     *
     * @param e event事件参数
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
    }

    /**
     * 页面被释放。
     * 
     * @param e
     */
    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
    }
}
