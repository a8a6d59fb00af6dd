/*
 * Drives the detail page of a standard resume: it loads the stored resume version into the form,
 * keeps every field read-only, and lets four card blocks (personal info, contact info, job
 * intention, self evaluation) switch between edit, save and cancel buttons, while label controls
 * add, edit or delete entry rows such as education or work history. Binding fills the page and
 * caches the resume id. After binding, the field keys of each block are gathered so that property
 * changes can be logged per block in the page cache. Every toolbar item or label click first
 * passes a status check, which closes the page when it fails. Saves are validated and skipped when
 * no field differs from the stored record. Deletes and block cancels go through a confirm dialog
 * whose callback id is the clicked key, and saves, deletes and closed child forms refresh the
 * header view and the label panel in the parent view.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmDetailHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tstpm.business.infrastructure.utils.ResumeUtil;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;
import kd.tsc.tstpm.common.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 标准简历详情编辑页面
 */
public class StdRsmDetailPlugin extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(StdRsmDetailPlugin.class);
    // 校验地址字段是否填写至市级以上（至少为市一级）
    private static final List<String> CHECK_FIELDS = ImmutableList.of("nativeplace", "rgstprmtrsd", "currentresidence");
    /**
     * Address ids in this list, like the ids returned by ResumeUtil.getCountrys, skip the
     * administrative-division level lookup in checkData and are always accepted.
     */
    private static final List<Long> ADMINDIVISION_ID_LIST = ImmutableList.of(1005772187937808386L, 1005772187937808385L, 1005772187937808384L);

    /**
     * These are filled in initializeBlockKeys after binding and read by recordPropertyChangedDesc;
     * each page has its own, empty until then, so values set while loading are not recorded.
     */
    private List<String> personalInfoKeys = ImmutableList.of();
    private List<String> contactInfoKeys = ImmutableList.of();
    private List<String> jobIntentionKeys = ImmutableList.of();
    private List<String> selfEvlutInfoKeys = ImmutableList.of();

    /**
     * 个人基本信息是否已取消编辑
     */
    boolean personalInfoIsExit = false;
    
    /**
     * 联系方式信息是否已取消编辑
     */
    boolean contactInfoIsExit = false;
    
    /**
     * 求职意向信息是否已取消编辑
     */
    boolean jobIntentionIsExit = false;
    
    /**
     * 个人评价信息是否已取消编辑
     */
    boolean selfEvlutIsExit = false;
    
    @Override
    public void registerListener(EventObject e) {
        // Item clicks on these toolbars reach beforeItemClick, which gates them and validates
        // saves, and then itemClick.
        addItemClickListeners(new String[]{
                "advcontoolbarap", "advcontoolbarap1", "advcontoolbarap2",
                "advcontoolbarap3","buttonap",
                "labelap", "labelap1"
        });

        // Label clicks reach beforeClick, which gates them on the resume status, and then click;
        // click tests the del prefix on these keys to decide whether a confirm dialog must come
        // first.
        addClickListeners(new String[]{
                // 学历
                "addedulbl", "deledulbl", "editedulbl",
                // 工作经历
                "addworklbl", "editworklbl", "delworklbl",
                // 项目经历
                "addprjlbl", "editprjlbl", "delprjlbl",
                // 语言能力
                "addlanglbl", "editlanglbl", "dellanglbl",
                // 家庭成员
                "addrelationlbl", "editrelationlbl", "delrelationlbl"
        });
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The caller must pass the custom param id, because resumeId.toString() below is called
        // without a null check; vid is present only in the view-all mode.
        final FormShowParameter showParameter = getView().getFormShowParameter();
        Long resumeId = (Long) showParameter.getCustomParam("id");
        //查看全部下载传来的sourceVid
        Long vid = (Long) showParameter.getCustomParam("vid");
        Long sourceVid;
        // With vid, the page shows that exact version read-only, and every edit control and the
        // entry toolbar are hidden. Without vid, the current version is taken from the stored
        // resume's sourcevid, and only the save and cancel buttons are hidden, so each block
        // starts in its non-editing state.
        if (Objects.nonNull(vid)) {
            //查看全部下载
            sourceVid = vid;
            getModel().setValue("vid", vid);
            // 查看全部需要隐藏编辑按钮
            getView().setVisible(false, "personalinfoedit", "contactinfoedit", "jobintentionedit",
                    "flexpanelap1", "flexpanelap11", "flexpanelap111", "flexpanelap112", "flexpanelap113",
                "advcontoolbarap3");
        } else {
            // 根据简历id查出当前版本id
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(resumeId);
            sourceVid = stdRsmDy.getLong("sourcevid");
            getView().setVisible(false, "personalinfosave", "personalinfocancel", "contactinfocancel", "contactinfosave",
                    "jobintentioncancel", "jobintentionsave", "selfevlutcancel", "selfevlutsave");
        }

        // The id is cached as a string because later events such as checkStdRsmDataStatus,
        // itemClick and confirmCallBack read it back from the page cache and parse it, not from
        // the show parameter.
        getView().getPageCache().put("stdRsmId", resumeId.toString());
        IResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setMainEntryNumber("tstpm_stdrsm");
        Map<String, DynamicObjectCollection> stdRsmData = resumeService.getStdRsm(sourceVid);
        // The default resume service returns the data of the chosen version grouped by entity, and
        // StdRsmDetailHelper writes it into the view.
        StdRsmDetailHelper.initPageData(getView(), stdRsmData);

        getModel().setValue("id",resumeId);
        // This resets the dirty flag, so the values written while loading do not count as user
        // changes.
        getModel().setDataChanged(false);

    }

    @Override
    public void afterBindData(EventObject e) {
        // Every field of the entity is disabled, so a block becomes editable only when its own
        // controls are enabled again, for example by setBlockEnable.
        Map<String, IDataEntityProperty> allFields = getModel().getDataEntityType().getAllFields();
        Set<String> fieldKeySet = allFields.keySet();
        for (String fieldKey : fieldKeySet) {
            getView().setEnable(Boolean.FALSE, fieldKey);
        }
        // This must run after binding, because the block containers and their items are read from
        // the live view.
        initializeBlockKeys();
        PageUtils.setFlexCollapsible(ImmutableList.of("advconap", "flexpanelwork", "flexpanelap3",
                "flexpanelap","stdlangabl", "advconap2", "advconap1", "stdrelationwork","advconap3"), false, getView());
    }

    private void initializeBlockKeys() {
        // Each block's key is also the prefix of its buttons, for example personalinfo with
        // personalinfosave, personalinfocancel and personalinfoedit, so these key lists line up
        // with the button keys handled elsewhere.
        Container personalInfoBlock = this.getControl("personalinfo");
        List<Control> personalInfoItems = personalInfoBlock.getItems();
        personalInfoKeys = personalInfoItems.stream().map(Control::getKey).collect(Collectors.toList());

        Container contactInfoBlock = this.getControl("contactinfo");
        List<Control> contactInfoItems = contactInfoBlock.getItems();
        contactInfoKeys = contactInfoItems.stream().map(Control::getKey).collect(Collectors.toList());

        Container jobIntentionBlock = this.getControl("jobintention");
        List<Control> jobIntentionItems = jobIntentionBlock.getItems();
        jobIntentionKeys = jobIntentionItems.stream().map(Control::getKey).collect(Collectors.toList());

        Container selfEvlutBlock = this.getControl("selfevlut");
        List<Control> selfEvlutItems = selfEvlutBlock.getItems();
        selfEvlutInfoKeys = selfEvlutItems.stream().map(Control::getKey).collect(Collectors.toList());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // A failed status check cancels the click, and checkStdRsmDataStatus has already shown the
        // error and closed the parent view.
        if (!checkStdRsmDataStatus()) {
            evt.setCancel(true);
            return;
        }
        String itemKey = evt.getItemKey();
        // Only the personal info and contact info saves have field validation. Either check may
        // set cancel, and that skips the change comparison below.
        if ("personalinfosave".equals(itemKey)) {
            checkData(evt);
        } else if("contactinfosave".equals(itemKey)){
            checkContactInfo(evt);
        }
        if (itemKey.contains("save") && !evt.isCancel()) {
            // The id was written to the model in beforeBindData. The record is reloaded from
            // storage so that the form values are compared with the saved values, not with the
            // values on the page.
            Long id = Long.valueOf(String.valueOf(getModel().getValue("id")));
            final DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(id);
            DynamicObject dataEntity = this.getModel().getDataEntity();
            //首先是与保存前的简历数据进行比较判断是否有变更
            boolean flag = false;

            // Removing save from the item key gives the block key, for example jobintentionsave
            // gives the container jobintention, whose child controls are the fields to compare.
            Container block = this.getControl(itemKey.replace("save", ""));
            List<Control> blockItems = block.getItems();
            for (Control blockItem : blockItems) {
                String name = blockItem.getKey();
                logger.info("StdRsmEdit.beforeDoOperation.property.name:{}", name);
                // These two fields are derived or system values, so a difference in them alone
                // never makes a save run.
                if(HRStringUtils.equals(name, "showworkingyears") || HRStringUtils.equals(name, "tracktime")){
                    //显示工作年限与跟踪时间不参与比对
                    continue;
                }
                Object newValue = dataEntity.get(name);
                Object oldValue = stdRsmDy.get(name);
                // flag is overwritten on each pass, but the loop stops at the first change. It
                // therefore ends true only if some compared field differs, and false when every
                // field matches or the block has no other items.
                flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                if (flag) {
                    //只要有一个值发生了变更，就执行保存操作
                    break;
                }
            }
            // When nothing changed, the save operation is cancelled but the user still sees the
            // success message. The block then returns to read-only exactly as after a real save:
            // for contactinfosave, the contactinfosave and contactinfocancel buttons are hidden,
            // contactinfoedit is shown, and the contactinfo fields are disabled.
            if(!flag){
                evt.setCancel(Boolean.TRUE);
                getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ResumeUtil_2",
                        "tsc-tstpm-formplugin"));
                String btnCancelKey = itemKey.replace("save", "cancel");
                String btnEditKey = itemKey.replace("save", "edit");
                getView().setVisible(Boolean.FALSE, itemKey, btnCancelKey);
                getView().setVisible(Boolean.TRUE, btnEditKey);
                this.setBlockEnable(getView(), itemKey.replace("save", ""), Boolean.FALSE);
            }

            return;
        }
    }
    
    /**
     * 设置一个卡片式区域空间是否可用
     *
     * @param view
     * @param blockKey
     * @param isEnable
     */
    private void setBlockEnable(IFormView view, String blockKey, Boolean isEnable) {
        // Enables or disables each direct child control of the block container by its key. Nested
        // containers are not walked.
        Container block = view.getControl(blockKey);
        List<Control> items = block.getItems();
        for (Control item : items) {
            view.setEnable(isEnable, item.getKey());
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();

        // The entry helper gets every item key before any check here, so its own handling of the
        // key does not depend on the cached id or on the deletion check below.
        StdRsmDetailHelper.clickEntryEvent(this, itemKey);

        String stdRsmId = getView().getPageCache().get("stdRsmId");
        // Without a cached id, the page has not bound a resume, so there is nothing to refresh.
        if ( HRStringUtils.isEmpty(stdRsmId)){
            return;
        }

        // 校验简历是否已被删除
        String message = ResumeValidateHelper.stdRsmDeleteDataStatusValidate(getView(),Long.parseLong(stdRsmId));
        // A non-empty message means the resume has been deleted. The refreshes below are then
        // skipped.
        if (HRStringUtils.isNotEmpty(message)) {
            return;
        }
        if (itemKey.contains("save")) {
            // The header page id is kept in the parent view's cache. The refresh is invoked on
            // that view, and sendFormAction pushes its result to the client; without that call the
            // header would not update.
            String headTemplatePageId = getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
            IFormView headTemplateView = getView().getView(headTemplatePageId);
            headTemplateView.invokeOperation("refresh");
            getView().sendFormAction(headTemplateView);
            refreshLabelShow();
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String operateKey = source.getKey();
        // Delete labels (delworklbl, delprjlbl and so on) only open a confirm dialog whose
        // callback id is the label key. The deletion itself runs in confirmCallBack after the user
        // answers Yes. Every other label goes straight to the entry helper.
        if(operateKey.startsWith("del")){
            // 如果是删除操作的话，弹出提示信息
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operateKey, this);
            String msg = ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，\r\n确定要删除该记录吗？", "AbstractListView_1", "bos-form-mvc");
            // One row is deleted per click, so the placeholder is always filled with 1.
            msg = msg.replace("{0}", "1");
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);
        } else {
            StdRsmDetailHelper.clickEntryEvent(this, operateKey);
        }
    }

    private void refreshLabelShow() {
        IFormView parentView = getView().getParentView();
        // Labels live in the parent view. Without a parent there is nothing to refresh. The
        // parent's id param is cast to a primitive long, so it must be present.
        if(null != parentView) {
            String isSimpleStdRsm = (String) parentView.getFormShowParameter().getCustomParam("isSimpleStdRsm");
            long stdRsmId = (long) parentView.getFormShowParameter().getCustomParam("id");
            DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
            Long sourceVid = stdRsmDy.getLong("sourcevid");
            AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
            aiInsightParamEntity.setAppRsmId(sourceVid);
            aiInsightParamEntity.setTargetKey("flexpanelap2");
            aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.OUT_STDRSM.getId());
            aiInsightParamEntity.setShowMyLabel(true);
            aiInsightParamEntity.setCanEditLabel(true);
            aiInsightParamEntity.setFold(false);

            // Label editing stays on only when the parent has no isSimpleStdRsm param and this
            // page's datastatus is not the blacklist status. For example, a blacklisted resume
            // with no isSimpleStdRsm param is read-only, and any non-null isSimpleStdRsm value
            // makes it read-only whatever the status.
            String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
            // 如果是黑名单并且不是脱敏简历则不允许编辑标签
            if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null){
                aiInsightParamEntity.setCanEditLabel(false);
            }
            // 如果是脱敏简历则不允许编辑标签
            if(null !=  isSimpleStdRsm){
                aiInsightParamEntity.setCanEditLabel(false);
            }
            LabelDataHelper.showAppRsmDefaultLabelPage(parentView, aiInsightParamEntity);
            getView().sendFormAction(parentView);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        if (!checkStdRsmDataStatus()) {
            evt.setCancel(true);
        }
    }

    private boolean checkStdRsmDataStatus() {
        String stdRsmId = getView().getPageCache().get("stdRsmId");
        // The cached id set in beforeBindData is required here. A result that is non-blank after
        // trimming is an error text, and any such text fails the check.
        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(Long.parseLong(stdRsmId));
        if (checkResult.trim().length() > 0) {
            // 选出主视图，提示
            IFormView mainView = getView().getMainView();
            mainView.showErrorNotification(checkResult);
            // 刷新页面最新数据
            getView().sendFormAction(mainView);
            // 关闭此界面
            getView().getParentView().close();
            getView().sendFormAction(getView().getParentView());
            return false;
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        // After a child form closes, the header, this page and the label panel are refreshed in
        // turn, so any entry added or edited in the child shows up. With no cached id, none of
        // this runs.
        String stdRsmId = getView().getPageCache().get("stdRsmId");
        if (HRStringUtils.isEmpty(stdRsmId)){
            return;
        }
        // 刷新头部
        String headTemplatePageId = getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
        IFormView headTemplateView = getView().getView(headTemplatePageId);
        headTemplateView.invokeOperation("refresh");
        getView().sendFormAction(headTemplateView);
        // 刷新本界面
        getView().invokeOperation("refresh");
        // 刷新标签展示
        refreshLabelShow();
    }

    /**
     * 取消编辑及删除条目的确认回调
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String resultValue = messageBoxClosedEvent.getResultValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer acts. Callback ids are the clicked keys, so one containing cancel is a
        // block cancel, and one starting with del is an entry delete.
        if(StringUtils.equals("Yes", resultValue)) {
            if (callBackId.contains("cancel")){
                String blockKey = callBackId.replace("cancel","");
                // For personalinfocancel, the cache key personalinfo_changeDec is cleared, which
                // drops the change text gathered for that block.
                getView().getPageCache().put(callBackId.replace("cancel", "_changeDec"), null);
                if ("personalinfo".equals(blockKey)) {
                    // The flag is set before the values are restored below. setValue fires
                    // propertyChanged, and with the flag set those restores are not logged as user
                    // changes.
                    personalInfoIsExit = true;
                } else if ("contactinfo".equals(blockKey)) {
                    // 联系方式
                    contactInfoIsExit = true;
                } else if ("jobintention".equals(blockKey)) {
                    // 求职意向
                    jobIntentionIsExit = true;
                } else if ("selfevlut".equals(blockKey)) {
                    // 个人评价
                    selfEvlutIsExit = true;
                }

                String btnEditKey = callBackId.replace("cancel", "edit");
                String btnSaveKey = callBackId.replace("cancel", "save");
                getView().setVisible(Boolean.FALSE, callBackId, btnSaveKey);
                getView().setVisible(Boolean.TRUE, btnEditKey);

                // Each field of the block is disabled and set back to its stored value.
                // showworkingyears is recomputed from the stored record by the helper, because it
                // is a display text and not a stored field copied as is.
                Container block = this.getControl(blockKey);
                List<Control> items = block.getItems();
                Long stdRsmId = Long.valueOf(getView().getPageCache().get("stdRsmId"));
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                for (Control item : items) {
                    String itemKey = item.getKey();
                    getView().setEnable(Boolean.FALSE, itemKey);
                    if ("showworkingyears".equals(itemKey)) {
                        StdRsmDetailHelper.setWorkingYears(getModel(), stdRsmDy);
                        continue;
                    }
                    getModel().setValue(itemKey, stdRsmDy.get(itemKey));
                }
                // Restored: a later edit of the block is recorded again.
                personalInfoIsExit = contactInfoIsExit = jobIntentionIsExit = selfEvlutIsExit = false;
            } else if (callBackId.startsWith("del")) {
                IFormView view = this.getView();
                FormShowParameter parameter = this.getView().getFormShowParameter();
                String dataStatus = (String) parameter.getCustomParam("datastatus");
                Long stdRsmId = (Long) parameter.getCustomParam("id");
                // 校验下当前简历status与此刻数据库中的是否一样
                String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId,dataStatus);
                if (HRStringUtils.isNotEmpty(validate)) {
                    PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
                    return;
                }

                // The entry helper performs the delete for the confirmed key, for example
                // delrelationlbl, and the header and labels are then refreshed as after a save.
                StdRsmDetailHelper.clickEntryEvent(this, callBackId);

                String headTemplatePageId = this.getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
                IFormView headTemplateView = getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                getView().sendFormAction(headTemplateView);
                refreshLabelShow();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The change is logged before the derived values below are set. Those setValue calls fire
        // propertyChanged again for age, workingyears and showworkingyears, and get logged too if
        // their keys belong to a block.
        recordPropertyChangedDesc(e);
        String propertyName = e.getProperty().getName();
        if ("birthday".equals(propertyName)) {
            // Only the first entry of the change set is read, as the new value of this
            // single-field change.
            Date newBirthday = (Date) e.getChangeSet()[0].getNewValue();
            int newAge = ResumeUtil.calculateAge(newBirthday);
            getModel().setValue("age", newAge);
        } else if ("partwt".equals(propertyName)) {
            Date newPartwt = (Date) e.getChangeSet()[0].getNewValue();
            // The months since the start date become workingyears, and the same count is turned
            // into the display text for showworkingyears.
            int newWorkingYears = ResumeAnalysisHelper.calMonthByStartDate(newPartwt);
            getModel().setValue("workingyears",newWorkingYears);
            getModel().setValue("showworkingyears",ResumeAnalysisHelper.getWorkYearShow(newWorkingYears));
        } else if ("phone".equals(propertyName)) {
            String phone = (String) e.getChangeSet()[0].getNewValue();
            if(StringUtils.isNotEmpty(phone)) {
                // The length limit is tested only when the format passes, so at most one tip is
                // shown. These tips do not block anything; checkContactInfo repeats the checks
                // when the block is saved.
                if (!ResumeUtil.checkPhone(phone)) {
                    String message = ResManager.loadKDString("手机号格式不正确", "HeadInfoEdit_1",
                            "tsc-tstpm-formplugin");
                    getView().showFieldTip(ResumeUtilsHelper.createFieldTip(message, "phone"));
                } else if(phone.length() > 50) {
                    String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0",
                            "tsc-tstpm-formplugin");
                    getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 50), "phone"));
                }
            }
        } else if ("email".equals(propertyName)) {
            String email = (String) e.getChangeSet()[0].getNewValue();
            // An email is limited to 100 characters. Unlike phone, the email format is not
            // checked.
            if(email != null){
                if (email.length() > 100) {
                    String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0",
                            "tsc-tstpm-formplugin");
                    getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 100), "email"));
                }
            }
        }

    }

    /**
     * Keeps one text per block in the page cache under "<block>_changeDec", listing the display
     * names of changed fields. Changing A, then B, then A again gives "A，B"; a name already
     * present is not added twice. Only the first block whose keys contain the property gets it,
     * and a block records nothing while a confirmed cancel restores it.
     */
    private void recordPropertyChangedDesc(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // The display name, not the key, goes into the change text shown to the user.
        String changeName = e.getProperty().getDisplayName().toString();

        // The block lists are tested in this fixed order, so a key found in several lists is
        // logged under the first one only.
        if (personalInfoKeys.contains(key) && !personalInfoIsExit) {
            String personalInfoChangeDec = getView().getPageCache().get("personalinfo_changeDec");
            if (personalInfoChangeDec == null) {
                personalInfoChangeDec = changeName;
            } else if (!personalInfoChangeDec.contains(changeName)) {
                // Names are joined with the full-width comma. For example, after phone then email
                // in contact info, the entry reads phone-name，email-name.
                personalInfoChangeDec = personalInfoChangeDec + '，' + changeName;
            }
            getView().getPageCache().put("personalinfo_changeDec", personalInfoChangeDec);
        } else if (contactInfoKeys.contains(key) && !contactInfoIsExit) {
            // 联系方式
            String contactInfoChangeDec = getView().getPageCache().get("contactinfo_changeDec");
            if (contactInfoChangeDec == null) {
                contactInfoChangeDec = changeName;
            } else if (!contactInfoChangeDec.contains(changeName)) {
                contactInfoChangeDec = contactInfoChangeDec + '，' + changeName;
            }
            getView().getPageCache().put("contactinfo_changeDec", contactInfoChangeDec);
        } else if (jobIntentionKeys.contains(key) && !jobIntentionIsExit) {
            // 求职意向
            String jobIntentionChangeDec = getView().getPageCache().get("jobintention_changeDec");
            if (jobIntentionChangeDec == null) {
                jobIntentionChangeDec = changeName;
            } else if (!jobIntentionChangeDec.contains(changeName)) {
                jobIntentionChangeDec = jobIntentionChangeDec + '，' + changeName;
            }
            getView().getPageCache().put("jobintention_changeDec", jobIntentionChangeDec);
        } else if (selfEvlutInfoKeys.contains(key) && !selfEvlutIsExit) {
            // 个人评价
            String selfEvlutChangeDec = getView().getPageCache().get("selfevlut_changeDec");
            if (selfEvlutChangeDec == null) {
                selfEvlutChangeDec = changeName;
            } else if (!selfEvlutChangeDec.contains(changeName)) {
                selfEvlutChangeDec = selfEvlutChangeDec + '，' + changeName;
            }
            getView().getPageCache().put("selfevlut_changeDec", selfEvlutChangeDec);
        }
    }

    private void checkData(BeforeItemClickEvent args) {
        List<String> fieldList = Lists.newArrayListWithExpectedSize(2);
        for (String fieldKey : CHECK_FIELDS) {
            // Each address field holds a division id. Ids that are null or not positive are
            // treated as empty and are not checked.
            Long id = getModel().getDataEntity().getLong(fieldKey);
            logger.info("checkFields id:{}", id);
            if (id != null && id > 0) {
                if (!ADMINDIVISION_ID_LIST.contains(id) && !ResumeUtil.getCountrys().contains(String.valueOf(id))) {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
                    // The division's basedatafield gives its level. A division fails when its
                    // level is below 2 and it is not flagged iscity. For example, level 1 with
                    // iscity false fails, level 1 with iscity true passes, and level 2 passes.
                    DynamicObject admindivision = helper.loadSingle(id);
                    DynamicObject adminDivisionLv = admindivision.getDynamicObject("basedatafield");
                    int level = adminDivisionLv.getInt("level");
                    if (level < 2 && !admindivision.getBoolean("iscity")) {
                        fieldList.add(getModel().getProperty(fieldKey).getDisplayName().getLocaleValue());
                    }
                }
            }
        }
        // Any failed field cancels the save. The message wraps each display name in the “
        // character on both sides, separates names with 、 and ends with the localized request, for
        // example “A“、“B“ followed by that text for two failures.
        if (fieldList.size() > 0) {
            args.setCancel(Boolean.TRUE);
            StringBuilder messageStringBuilder = new StringBuilder();
            for(int i = 0;i < fieldList.size();i ++){
                if(i == fieldList.size() - 1){
                    messageStringBuilder.append("“");
                    messageStringBuilder.append(fieldList.get(i));
                    messageStringBuilder.append("“");
                } else {
                    messageStringBuilder.append("“");
                    messageStringBuilder.append(fieldList.get(i));
                    messageStringBuilder.append("“");
                    messageStringBuilder.append("、");
                }
            }
            messageStringBuilder.append(ResManager.loadKDString("请至少选择至市级。", "StdRsmEdit_1",
                    "tsc-tstpm-formplugin"));
            getView().showTipNotification(messageStringBuilder.toString());
        }
    }

    private void checkContactInfo(BeforeItemClickEvent args) {
        String phone = getModel().getDataEntity().getString("phone");
        String email = getModel().getDataEntity().getString("email");
        List<String> checkFailedFieldList = Lists.newArrayListWithExpectedSize(2);
        // An empty phone is accepted. A phone that fails the format check and one that is over 50
        // characters each add the phone name once, because of the else-if.
        if (phone != null && phone.length() > 0) {
            if (!ResumeUtil.checkPhone(phone)) {
                checkFailedFieldList.add(getModel().getProperty("phone").getDisplayName().toString());
            } else if(phone.length() > 50){
                checkFailedFieldList.add(getModel().getProperty("phone").getDisplayName().toString());
            }
        }
        if(email != null && email.length() > 100){
            checkFailedFieldList.add(getModel().getProperty("email").getDisplayName().toString());
        }
        // Any failure cancels the save, and the failed display names go into one shared
        // notification built by ViewUtils.
        if (checkFailedFieldList.size() > 0) {
            args.setCancel(Boolean.TRUE);
            String commonTipNotification = ViewUtils.getCommonTipNotification(checkFailedFieldList);
            getView().showTipNotification(commonTipNotification);
        }
    }

}
