/*
 * Backs a resume detail form that shows one stored resume record in blocks whose fields can be
 * edited, saved or cancelled in place. beforeBindData takes the version id either from the "vid"
 * custom parameter or from the stored record's sourcevid, loads the resume data through a resume
 * service, and caches the record id under "stdRsmId" for the later handlers. afterBindData
 * disables every field and collects the item keys of four block containers; propertyChanged uses
 * those keys to build a change description per block in the page cache, while the cancel branch of
 * confirmCallBack restores stored values with a flag set so the restores are not recorded. Item
 * and label clicks first pass a data status check that may close the parent page. Save clicks are
 * validated and cancelled when nothing changed, and finished saves, deletes and closed child forms
 * refresh the head template page and the label panel in the parent view.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.tsrsc;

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

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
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
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;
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
 * 电子履历编辑界面
 *
 */
public class StdRsmDetailPlugin extends HRCoreBaseBillEdit {

    /**
     * Used only for info logs of block item keys in beforeItemClick and of division ids in
     * checkData.
     */
    private static final Log logger = LogFactory.getLog(StdRsmDetailPlugin.class);
    /**
     * Fields that checkData inspects on a personal info save; each holds an administrative
     * division id that must be detailed enough to pass its level test.
     */
    private static final List<String> CHECK_FIELDS = ImmutableList.of("nativeplace", "rgstprmtrsd", "currentresidence");
    /**
     * Division ids that checkData accepts without loading the division record; ids found in
     * ResumeUtil.getCountrys are skipped the same way.
     */
    private static final List<Long> ADMINDIVISION_ID_LIST = ImmutableList.of(1005772187937808386L, 1005772187937808385L, 1005772187937808384L);
    /**
     * Item keys of the personalinfo, contactinfo, jobintention and selfevlut containers, filled by
     * initializeBlockKeys. While the lists are empty, a property change matches no block and no
     * change description is written.
     */
    private List<String> personalInfoKeys = ImmutableList.of();
    private List<String> contactInfoKeys = ImmutableList.of();
    private List<String> jobIntentionKeys = ImmutableList.of();
    private List<String> selfEvlutInfoKeys = ImmutableList.of();

    /**
     * Each flag is set by the cancel branch of confirmCallBack while it copies stored values back
     * into one block. All four are reset to false together once the restore loop ends, so they
     * only cover that loop.
     */
    boolean personalInfoIsExit = false;
    boolean contactInfoIsExit = false;
    boolean jobIntentionIsExit = false;
    boolean selfEvlutIsExit = false;

    /**
     * Toolbar and button item clicks reach beforeItemClick and then itemClick. Label clicks reach
     * beforeClick and then click, which opens a detail form only for the education, work, project
     * and language labels.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("advcontoolbarap",
                "advcontoolbarap1",
                "advcontoolbarap2",
                "advcontoolbarap3",
                "buttonap",
                "labelap",
                "labelap1");

        this.addClickListeners("addedulbl", "deledulbl", "editedulbl", "viewedulbl");
        this.addClickListeners("addworklbl", "editworklbl", "delworklbl", "viewworklbl");
        this.addClickListeners("addprjlbl", "editprjlbl", "delprjlbl", "viewprjlbl");
        this.addClickListeners("addlanglbl", "editlanglbl","dellanglbl","viewlanglbl");
        this.addClickListeners("addrelationlbl", "editrelationlbl", "delrelationlbl");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The record id comes from the "id" custom parameter and is later turned into a string
        // with toString, so it must be present.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Long resumeId = (Long) showParameter.getCustomParam("id");
        long vid;
        Long vidParam = (Long) showParameter.getCustomParam("vid");
        // With a "vid" parameter the version id is stored on the model, and the block edit
        // buttons, the listed panels and one toolbar are hidden. Without one, the version id is
        // the stored record's sourcevid and only the save and cancel buttons are hidden.
        if (Objects.nonNull(vidParam)) {
            vid = vidParam;
            this.getModel().setValue("vid",vidParam);
            this.getView().setVisible(false, "personalinfoedit", "contactinfoedit", "jobintentionedit",
                    "flexpanelap1","flexpanelap11","flexpanelap111","flexpanelap112","flexpanelap113","advcontoolbarap3");
        } else {
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(resumeId);
            vid = stdRsmDy.getLong("sourcevid");
            this.getView().setVisible(false, "personalinfosave", "personalinfocancel", "contactinfocancel", "contactinfosave", "jobintentioncancel", "jobintentionsave", "selfevlutcancel", "selfevlutsave");
        }

        // checkStdRsmDataStatus, itemClick, closedCallBack and confirmCallBack all read this cache
        // entry.
        this.getView().getPageCache().put("stdRsmId", resumeId.toString());

        // The service is given the main entry number "tstpm_stdrsm" before it reads the data map
        // for the chosen version id; initPageData then fills the view from that map.
        IResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        //标准履历
        resumeService.setMainEntryNumber("tstpm_stdrsm");
        Map<String, DynamicObjectCollection> stdRsmData = resumeService.getStdRsm(vid);

        //初始化页面数据
        StdRsmDetailHelper.initPageData(this.getView(), stdRsmData);
        // The changed flag is cleared after the id and the page data are set, so these loaded
        // values do not count as user changes.
        this.getModel().setValue("id", resumeId);
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Every field of the data entity starts disabled. setBlockEnable and the cancel branch of
        // confirmCallBack disable a block's items again after a save with no changes or after a
        // cancel.
        Map<String, IDataEntityProperty> mapField = this.getModel().getDataEntityType().getAllFields();
        Set<String> keySet = mapField.keySet();
        for (String key : keySet) {
            this.getView().setEnable(Boolean.FALSE, new String[]{key});
        }

        // Each page has its own block key lists, empty until this bind. recordPropertyChangedDesc
        // reads them.
        initializeBlockKeys();

        PageUtils.setFlexCollapsible(ImmutableList.of("advconap",
                        "flexpanelwork",
                        "flexpanelap3",
                        "flexpanelap",
                        "stdlangabl",
                        "advconap2",
                        "advconap1",
                        "stdrelationwork",
                        "advconap3"
        ),
        false, this.getView());
    }

    /**
     * Each list holds the keys of the container's items in the order getItems returns them. The
     * save comparison in beforeItemClick and the cancel restore in confirmCallBack walk these same
     * item lists.
     */
    private void initializeBlockKeys() {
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
        //  检查标准履历数据状态
        // A failed status check has already shown the error and closed the parent page, so nothing
        // else may run.
        if (!this.checkStdRsmDataStatus()) {
            evt.setCancel(true);
            return;
        }

        // The status check has passed at this point; field checks come next, and the
        // unchanged-data check runs last.
        String itemKey = evt.getItemKey();

        // Only the personalinfo and contactinfo saves have field checks. The jobintention and
        // selfevlut saves go straight to the unchanged-data check.
        if ("personalinfosave".equals(itemKey)) {
            checkData(evt);
        } else if ("contactinfosave".equals(itemKey)) {
            checkContactInfo(evt);
        }

        // Save buttons are keyed as the block key plus "save", so removing "save" gives the block
        // container. A save in which no field of the block differs from the stored record is
        // cancelled and still reported as saved. The buttons and fields are then switched back as
        // if the save had completed. This does not run once checkData or checkContactInfo has
        // cancelled the event.
        if (itemKey.contains("save") && !evt.isCancel()) {
            // The stored record is queried again here, so the page values are compared with what
            // is persisted now, not with what was loaded at bind time.
            Long id = Long.valueOf(String.valueOf(this.getModel().getValue("id")));
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(id);

            DynamicObject dataEntity = this.getModel().getDataEntity();

            // Items are compared in order, and the loop stops at the first changed value. For
            // example, with items a and b where only b differs, a gives false, b gives true, and
            // the save goes on. A block with no compared items leaves flag false, so the save is
            // cancelled.
            boolean flag = false;
            Container block = this.getControl(itemKey.replace("save", ""));
            List<Control> blockItems = block.getItems();
            for (Control blockItem : blockItems) {
                String name = blockItem.getKey();
                logger.info("StdRsmEdit.beforeDoOperation.property.name:{}", name);
                // showworkingyears is display text that propertyChanged derives from partwt, and
                // it is not compared with the stored record. tracktime is skipped as well.
                if (HRStringUtils.equals(name, "showworkingyears") || HRStringUtils.equals(name, "tracktime")) {
                    continue;
                }
                Object newValue = dataEntity.get(name);
                Object oldValue = stdRsmDy.get(name);
                flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                if (flag) {
                    break;
                }
            }
            if (!flag) {
                evt.setCancel(Boolean.TRUE);
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ResumeUtil_2", "tsc-tstpm-formplugin"));
                // Keys are derived by text replacement: "personalinfosave" gives
                // "personalinfocancel", "personalinfoedit" and the block key "personalinfo".
                // replace changes every occurrence of "save" in the key.
                String btnCancelKey = itemKey.replace("save", "cancel");
                String btnEditKey = itemKey.replace("save", "edit");
                this.getView().setVisible(Boolean.FALSE, itemKey, btnCancelKey);
                this.getView().setVisible(Boolean.TRUE, btnEditKey);
                this.setBlockEnable(this.getView(), itemKey.replace("save", ""), Boolean.FALSE);
            }

        }
    }

    /**
     * Sets the same enable state on each item of the named container. Its only caller disables a
     * block after a save in which nothing changed.
     */
    private void setBlockEnable(IFormView view, String blockKey, Boolean isEnable){
        Container block = view.getControl(blockKey);
        List<Control> items = block.getItems();
        for (Control item: items){
            view.setEnable(isEnable, item.getKey());
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // The helper receives every clicked item key and handles the entry action first. The
        // refresh steps below run only when a record id is cached and the delete status validation
        // returns no message.
        String itemKey = evt.getItemKey();
        StdRsmDetailHelper.clickEntryEvent(this, itemKey);

        String stdRsmId = this.getView().getPageCache().get("stdRsmId");

        if (HRStringUtils.isEmpty(stdRsmId)) {
            return;
        }
        // 校验业务非法后直接拒绝委托执行
        String message = ResumeValidateHelper.stdRsmDeleteDataStatusValidate(this.getView(), Long.parseLong(stdRsmId));
        // A non-empty message only skips the refreshes below; the entry action above has already
        // been dispatched by then.
        if (HRStringUtils.isNotEmpty(message)) {
            return;
        }

        // After a save, the head template page, whose page id the parent view caches under
        // "tstpm_head_templatepageid", runs its refresh operation. sendFormAction pushes that to
        // the client, and then the label panel is rebuilt.
        if (itemKey.contains("save")) {
            //刷新头部模版页面
            String headTemplatePageId = this.getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
            IFormView headTemplateView = this.getView().getView(headTemplatePageId);
            headTemplateView.invokeOperation("refresh");
            this.getView().sendFormAction(headTemplateView);
            refreshLabelShow();
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String operateKey = source.getKey();

        String formId = "";
        String entryKey = "";
        String idKey = "";
        // Labels are matched by suffix only, so the add, edit, delete and view labels of one group
        // all map to the same form, entry and id field. For example, "viewworklbl" maps to form
        // "tstpm_scsrstdworkexp", entry "workentry" and id field "workexpid".
        if (operateKey.endsWith("edulbl")) {
            formId = "tstpm_scsrstdeduexp";
            entryKey = "eduentry";
            idKey = "eduexpid";
        } else if (operateKey.endsWith("worklbl")) {
            formId = "tstpm_scsrstdworkexp";
            entryKey = "workentry";
            idKey = "workexpid";
        } else if (operateKey.endsWith("prjlbl")) {
            formId = "tstpm_scsrstdprjexp";
            entryKey = "prjentry";
            idKey = "prjexpid";
        } else if (operateKey.endsWith("langlbl")) {
            formId = "tstpm_scsrstdlangabl";
            entryKey = "stdlangablentry";
            idKey =  "langablid";
        }

        // A label with no entry here (the relation labels), or an entry with no focused row, opens
        // nothing; otherwise the focused row indexes the entry's data entities.
        if (HRStringUtils.isEmpty(entryKey)) {
            return;
        }
        CardEntry entryControl = this.getView().getControl(entryKey);
        // A negative focus row means no card is focused. Otherwise the row indexes the array of
        // data entities of the entry.
        int focusRow = entryControl.getEntryState().getFocusRow();
        if (focusRow < 0) {
            return;
        }
        DynamicObject dataEntity = entryControl.getEntryData().getDataEntitys()[focusRow];
        long id = dataEntity.getLong(idKey);
        // The child form always opens in view status with this plugin passed in; closedCallBack
        // handles the refresh when child forms close.
        ResumeFormHelper.openSaveModalPage(this, this.getView(), formId, id, OperationStatus.VIEW);

    }

    /**
     * Does nothing when there is no parent view. The parent's "id" parameter is unboxed to long,
     * so it must be present, and the record is queried again to get its sourcevid. The label panel
     * is shown in the parent view's "flexpanelap2". Label editing stays on unless the parent's
     * "isSimpleStdRsm" parameter is non-null, or this view's "datastatus" equals the blacklist
     * status.
     */
    private void refreshLabelShow() {
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            String isSimpleStdRsm = (String) parentView.getFormShowParameter().getCustomParam("isSimpleStdRsm");

            long stdRsmId = (Long) parentView.getFormShowParameter().getCustomParam("id");
            // 查询标准人才
            DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
            // 应聘人才库id
            Long sourceVid = stdRsmDy.getLong("sourcevid");

            // 标签数据展示
            AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
            aiInsightParamEntity.setAppRsmId(sourceVid);
            aiInsightParamEntity.setTargetKey("flexpanelap2");
            aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.OUT_STDRSM.getId());
            aiInsightParamEntity.setShowMyLabel(true);
            aiInsightParamEntity.setCanEditLabel(true);
            aiInsightParamEntity.setFold(false);
            String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
            // Truth table: blacklist status with isSimpleStdRsm null gives no edit; any non-null
            // isSimpleStdRsm gives no edit whatever the status; all other cases keep editing on.
            if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)
                    && isSimpleStdRsm == null) {
                aiInsightParamEntity.setCanEditLabel(false);
            }
            if(null != isSimpleStdRsm){
                aiInsightParamEntity.setCanEditLabel(false);
            }
            LabelDataHelper.showAppRsmDefaultLabelPage(parentView, aiInsightParamEntity);
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Label clicks get the same status guard as toolbar items; cancelling here stops click from
     * running.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        if (!this.checkStdRsmDataStatus()) {
            evt.setCancel(true);
        }
    }

    /**
     * Returns false when the helper's result has any non-blank text. The error is then shown on
     * the main view, the parent page is closed, and both actions are sent to the client. This
     * needs "stdRsmId" in the page cache, because parseLong throws on null, and it needs a
     * non-null result for the trim call.
     */
    private boolean checkStdRsmDataStatus() {
        String stdRsmId = this.getView().getPageCache().get("stdRsmId");

        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(Long.parseLong(stdRsmId));
        if (checkResult.trim().length() > 0) {
            IFormView mainView = this.getView().getMainView();
            mainView.showErrorNotification(checkResult);
            this.getView().sendFormAction(mainView);
            this.getView().getParentView().close();
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Runs after any child form of this view closes. It refreshes the head template page, then
        // runs this view's own refresh operation, then rebuilds the labels; all of this is skipped
        // when no record id is cached.
        String stdRsmId = this.getView().getPageCache().get("stdRsmId");

        if (HRStringUtils.isEmpty(stdRsmId)) {
            return;
        }

        String headTemplatePageId = this.getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
        IFormView headTemplateView = this.getView().getView(headTemplatePageId);
        headTemplateView.invokeOperation("refresh");
        this.getView().sendFormAction(headTemplateView);

        this.getView().invokeOperation("refresh");
        refreshLabelShow();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String resultValue = messageBoxClosedEvent.getResultValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a "Yes" answer does anything. The "cancel" test comes first, so an id that contains
        // "cancel" and starts with "del" takes the cancel branch.
        if (StringUtils.equals("Yes", resultValue)) {
            if (callBackId.contains("cancel")) {
                // For example, "contactinfocancel" clears the cache key "contactinfo_changeDec" to
                // null and uses the block "contactinfo", the edit button "contactinfoedit" and the
                // save button "contactinfosave".
                String blockKey = callBackId.replace("cancel", "");
                this.getView().getPageCache().put(callBackId.replace("cancel", "_changeDec"), null);
                // The flag stops the values restored below from being written to the change
                // description; it is cleared once they are restored.
                if ("personalinfo".equals(blockKey)) {
                    this.personalInfoIsExit = true;
                } else if ("contactinfo".equals(blockKey)) {
                    this.contactInfoIsExit = true;
                } else if ("jobintention".equals(blockKey)) {
                    this.jobIntentionIsExit = true;
                } else if ("selfevlut".equals(blockKey)) {
                    this.selfEvlutIsExit = true;
                }

                String btnEditKey = callBackId.replace("cancel", "edit");
                String btnSaveKey = callBackId.replace("cancel", "save");
                this.getView().setVisible(Boolean.FALSE, callBackId, btnSaveKey);
                this.getView().setVisible(Boolean.TRUE, btnEditKey);

                Container block = this.getControl(blockKey);
                List<Control> items = block.getItems();

                // Values come from a fresh query of the stored record. Each item is disabled and
                // its model value is reset from that record. showworkingyears is rebuilt by the
                // helper instead of being copied by key.
                Long stdRsmId = Long.valueOf(this.getView().getPageCache().get("stdRsmId"));
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                for (Control item : items) {
                    String itemKey = item.getKey();
                    this.getView().setEnable(Boolean.FALSE, itemKey);

                    if ("showworkingyears".equals(itemKey)) {
                        StdRsmDetailHelper.setWorkingYears(this.getModel(), stdRsmDy);

                    } else {
                        this.getModel().setValue(itemKey, stdRsmDy.get(itemKey));
                    }

                }
                this.personalInfoIsExit = this.contactInfoIsExit = this.jobIntentionIsExit = this.selfEvlutIsExit = false;
            } else if (callBackId.startsWith("del")) {

                // The delete is only carried out after the record status is checked against the
                // form's "datastatus" and "id" parameters. On failure, the error is shown, the
                // pages are closed, and the method returns before anything is deleted.
                IFormView view = this.getView();
                FormShowParameter parameter = view.getFormShowParameter();

                String dataStatus = (String) parameter.getCustomParam("datastatus");
                Long stdRsmId = (Long) parameter.getCustomParam("id");

                String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
                if (HRStringUtils.isNotEmpty(validate)) {
                    PageUtils.showErrorNotificationAndClosePage(view.getMainView(),view, view.getParentView(), validate);
                    return;
                }

                // The delete is dispatched through the same helper that itemClick uses, with the
                // callback id as the key. The head page and labels are then refreshed, as after a
                // save.
                StdRsmDetailHelper.clickEntryEvent(this, callBackId);
                String headTemplatePageId = this.getView().getParentView().getPageCache().get("tstpm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                refreshLabelShow();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The change description is written first for every property, before any derived value
        // below is set.
        recordPropertyChangedDesc(e);
        String propertyName = e.getProperty().getName();
        if ("birthday".equals(propertyName)) {
            // Only the first row of the change set is read, and its new value is cast to Date. The
            // age comes from ResumeUtil.calculateAge.
            Date newBirthday = (Date) e.getChangeSet()[0].getNewValue();
            int newAge = ResumeUtil.calculateAge(newBirthday);
            this.getModel().setValue("age", newAge);
        } else if ("partwt".equals(propertyName)) {
            Date newPartwt = (Date) e.getChangeSet()[0].getNewValue();
            // partwt is read as a start date and converted to a month count. That count goes into
            // workingyears, and its display text goes into showworkingyears.
            int newWorkingYears = ResumeAnalysisHelper.calMonthByStartDate(newPartwt);
            this.getModel().setValue("workingyears", newWorkingYears);
            this.getModel().setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(newWorkingYears));
        } else if ("phone".equals(propertyName)) {
            // The format check comes first, and the length limit is tested only for a phone that
            // passes it. For example, a 60-character phone that passes checkPhone gets the
            // 50-character tip. An empty phone gets no tip. Tips do not revert the value;
            // checkContactInfo blocks the save.
            String phone = (String) e.getChangeSet()[0].getNewValue();
            if (StringUtils.isNotEmpty(phone)) {
                if (!ResumeUtil.checkPhone(phone)) {
                    String message = ResManager.loadKDString("手机号格式不正确", "HeadInfoEdit_1", "tsc-tstpm-formplugin");
                    this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(message, "phone"));
                } else if (phone.length() > 50) {
                    String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0", "tsc-tstpm-formplugin");
                    this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 50), "phone"));
                }
            }
        } else if ("email".equals(propertyName)) {
            // Only the 100-character limit is checked for email; its format is not checked here.
            String email = (String) e.getChangeSet()[0].getNewValue();
            if (email != null && email.length() > 100) {
                String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0", "tsc-tstpm-formplugin");
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 100), "email"));
            }
        }
    }

    private void recordPropertyChangedDesc(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        String changeName = e.getProperty().getDisplayName().toString();
        // Builds a per-block list of changed field names in the page cache under
        // "<block>_changeDec", joined with a full-width comma. Names already contained in the text
        // are skipped. For example, changes to A, then B, then A again give "A，B". Only the first
        // block whose keys hold the field is updated. While a block's IsExit flag is set, its
        // changes are not recorded.
        if (personalInfoKeys.contains(key) && !personalInfoIsExit) {
            // These are the keys that the cancel branch of confirmCallBack clears to null. Null
            // means nothing has been recorded yet, so the first name is stored without a
            // separator.
            String personalInfoChangeDec = this.getView().getPageCache().get("personalinfo_changeDec");
            if (personalInfoChangeDec == null) {
                personalInfoChangeDec = changeName;
            } else if (!personalInfoChangeDec.contains(changeName)) {
                personalInfoChangeDec = personalInfoChangeDec + '，' + changeName;
            }
            this.getView().getPageCache().put("personalinfo_changeDec", personalInfoChangeDec);
        } else if (contactInfoKeys.contains(key) && !contactInfoIsExit) {
            String contactInfoChangeDec = this.getView().getPageCache().get("contactinfo_changeDec");
            if (contactInfoChangeDec == null) {
                contactInfoChangeDec = changeName;
            } else if (!contactInfoChangeDec.contains(changeName)) {
                contactInfoChangeDec = contactInfoChangeDec + '，' + changeName;
            }
            this.getView().getPageCache().put("contactinfo_changeDec", contactInfoChangeDec);
        } else if (jobIntentionKeys.contains(key) && !jobIntentionIsExit) {
            String jobIntentionChangeDec = this.getView().getPageCache().get("jobintention_changeDec");
            if (jobIntentionChangeDec == null) {
                jobIntentionChangeDec = changeName;
            } else if (!jobIntentionChangeDec.contains(changeName)) {
                jobIntentionChangeDec = jobIntentionChangeDec + '，' + changeName;
            }
            this.getView().getPageCache().put("jobintention_changeDec", jobIntentionChangeDec);
        } else if (selfEvlutInfoKeys.contains(key) && !selfEvlutIsExit) {
            String selfEvlutChangeDec = this.getView().getPageCache().get("selfevlut_changeDec");
            if (selfEvlutChangeDec == null) {
                selfEvlutChangeDec = changeName;
            } else if (!selfEvlutChangeDec.contains(changeName)) {
                selfEvlutChangeDec = selfEvlutChangeDec + '，' + changeName;
            }
            this.getView().getPageCache().put("selfevlut_changeDec", selfEvlutChangeDec);
        }
    }

    /**
     * A field fails when its id is positive, is not in ADMINDIVISION_ID_LIST or the country ids,
     * its division's basedatafield level is below 2, and the division's iscity flag is false. For
     * example, level 1 with iscity false fails, level 1 with iscity true passes, and level 2
     * passes.
     */
    private void checkData(BeforeItemClickEvent args) {
        List<String> fieldList = Lists.newArrayListWithExpectedSize(2);
        for (String fieldKey : CHECK_FIELDS) {
            Long id = this.getModel().getDataEntity().getLong(fieldKey);
            logger.info("checkFields id:{}", id);
            if (id != null && id > 0) {
                if (!ADMINDIVISION_ID_LIST.contains(id) && !ResumeUtil.getCountrys().contains(String.valueOf(id))) {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
                    DynamicObject admindivision = helper.loadSingle(id);
                    DynamicObject adminDivisionLv = admindivision.getDynamicObject("basedatafield");
                    int level = adminDivisionLv.getInt("level");
                    if (level < 2 && !admindivision.getBoolean("iscity")) {
                        fieldList.add(this.getModel().getProperty(fieldKey).getDisplayName().getLocaleValue());
                    }
                }
            }

        }
        // Any failure cancels the save. Each failed name is wrapped in “ marks, and names are
        // joined by "、"; for example, names A and B give “A“、“B“ followed by the loaded tip text.
        if (fieldList.size() > 0) {
            args.setCancel(Boolean.TRUE);
            StringBuilder messageStringBuilder = new StringBuilder();
            for (int i = 0; i < fieldList.size(); i++) {
                if (i == fieldList.size() - 1) {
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
            messageStringBuilder.append(ResManager.loadKDString("请至少选择至市级。", "StdRsmEdit_1", "tsc-tstpm-formplugin"));
            this.getView().showTipNotification(messageStringBuilder.toString());
        }
    }

    /**
     * Repeats the phone and email rules of propertyChanged, but here they block the save. A phone
     * is added at most once, whether it fails the format check or the 50-character limit, and an
     * email is added only when it is over 100 characters. ViewUtils.getCommonTipNotification
     * builds the message from the display names that failed.
     */
    private void checkContactInfo(BeforeItemClickEvent args) {
        String phone = this.getModel().getDataEntity().getString("phone");
        String email = this.getModel().getDataEntity().getString("email");

        List<String> checkFailedFieldList = Lists.newArrayListWithExpectedSize(2);
        if (phone != null && phone.length() > 0) {
            if (!ResumeUtil.checkPhone(phone)) {
                checkFailedFieldList.add(this.getModel().getProperty("phone").getDisplayName().toString());
            } else if (phone.length() > 50) {
                checkFailedFieldList.add(this.getModel().getProperty("phone").getDisplayName().toString());
            }
        }
        if (email != null && email.length() > 100) {
            checkFailedFieldList.add(this.getModel().getProperty("email").getDisplayName().toString());
        }
        if (checkFailedFieldList.size() > 0) {
            args.setCancel(Boolean.TRUE);
            String commonTipNotification = ViewUtils.getCommonTipNotification(checkFailedFieldList);
            this.getView().showTipNotification(commonTipNotification);
        }
    }
}
