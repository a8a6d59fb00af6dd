/*
 * Drives a resume-completion form that either builds a new resume or edits one stored on an
 * application file, chosen by the custom parameter dataSource, which preOpenForm sets to "1" for
 * new records. In that mode a resume passed in serialized form is loaded into the model and its
 * experience lists are put in the page cache, and nothing is written per resume id. In the other
 * mode, section saves and experience callbacks write through RsmCommonHelper and the Rsm*Helper
 * classes and then refresh the parent application file. Each section (personal, contact, job
 * intention, self description) goes through edit, which snapshots values in the page cache, then
 * save or cancel, which compare against or drop that snapshot. Cancel and form close can raise a
 * change-confirmation dialog whose callback id selects the follow-up in confirmCallBack.
 */
package kd.tsc.tstpm.formplugin.web.arf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.ClientViewProxy;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.arf.ARFRsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmEduExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmLangAblHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmPrjExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmWorkExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmWorkRelHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.PreRsmService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * @Description: 完善简历页面
 */
public class ARFRsmCompleteEdit extends HRDataBaseEdit {

    private static final String KEY_ADDEDUEXPFLEX = "flexpanelap";

    private static final String KEY_ADDWORKEXPFLEX = "flexpanelap1";

    private static final String KEY_ADDPRJEXPFLEX = "flexpanelap11";

    private static final String KEY_ADDWORKRELAFLEX = "addworkrrelaflexpanelap";

    private static final String KEY_ADDLANGABLFLEX = "addlangablflexpanelap";

    private static final Log logger = LogFactory.getLog(ARFRsmCompleteEdit.class);

    /**
     * Runs before the form opens: sets the caption, and for a new record marks dataSource as "1".
     * Every later branch on dataSource reads this marker to tell the new-resume mode from the mode
     * that edits a stored resume.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs ef) {
        String caption = SrRsmKDString.addRsmTitle();
        FormShowParameter showParameter = ef.getFormShowParameter();
        showParameter.setCaption(caption);
        if(showParameter.getStatusValue() == OperationStatus.ADDNEW.getValue()) {
            showParameter.setCustomParam("dataSource", "1");
        }

    }

    @Override
    public void beforeBindData(EventObject eo) {
        // Sets up the screen from the open status before data is bound. In ADDNEW the close-time
        // change check is switched on and the simple layout is shown. In EDIT every section is put
        // in read-only mode with its edit button showing. In VIEW all section toolbars and add
        // panels are hidden.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        int status = showParameter.getStatusValue();
        IPageCache pageCache = this.getPageCache();
        if(status == OperationStatus.ADDNEW.getValue()) {
            // beforeClosed reads this flag; only "1" makes closing the form ask for confirmation
            // of unsaved changes, so existing resumes close without the prompt.
            pageCache.put("key_checkchange_cache", "1");
            RsmCommonHelper.showSimpleRsm(this.getView(), true);
            this.getView().setVisible(Boolean.TRUE, new String[]{"panel_applyinfo"});
        } else {
            pageCache.put("key_checkchange_cache", "0");
            RsmCommonHelper.showSimpleRsm(this.getView(), false);
            this.getView().setVisible(Boolean.FALSE, new String[]{"panel_applyinfo"});
            if(status == OperationStatus.EDIT.getValue()) {
                this.setPerInfoDisEdit();
                this.setConInfoDisEdit();
                this.setJobIntentionDisEdit();
                this.setSelfDescDisEdit();
            } else if(status == OperationStatus.VIEW.getValue()) {
                // View mode hides every edit, save and cancel button and every add-experience
                // panel, so nothing on the form can start an edit.
                this.getView().setVisible(Boolean.FALSE, new String[]{"bar_peredit", "bar_percancel", "bar_persave", "bar_concancel", "bar_conedit", "bar_consave", "bar_selfedit", "bar_selfsave", "bar_selfcancel", "flexpanelap", "flexpanelap1", "flexpanelap11", "addworkrrelaflexpanelap", "addlangablflexpanelap", "bar_jobintentionedit", "bar_jobintentioncancel", "bar_jobintentionsave"});
            }
        }
        //反序列化简历
        this.paramResume(showParameter, pageCache);
    }

    /**
     * Fills the model from a resume handed over as the "resume" custom parameter, only in
     * new-resume mode and only when that parameter is non-empty; otherwise it does nothing. The
     * Base64 string is deserialized to an AppResumeBo and passed through
     * ResumeUtilsHelper.copyResumeBo before use.
     */
    private void paramResume(FormShowParameter showParameter, IPageCache pageCache) {
        String resume = (String)showParameter.getCustomParam("resume");
        String dataSource = (String)showParameter.getCustomParam("dataSource");
        if("1".equals(dataSource) && HRStringUtils.isNotEmpty(resume)) {
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);
            DynamicObject rsm = resumeBo.getRsm();
            IDataModel model = this.getModel();
            DataEntityPropertyCollection depc = rsm.getDataEntityType().getProperties();

            // Copies the header by property name: each property of the resume entity type is set
            // on the model under the same name, so the form model is expected to carry matching
            // field names.
            for (IDataEntityProperty idep : depc) {
                String propName = idep.getName();
                model.setValue(propName, rsm.get(propName));
            }

            // The four entry lists are serialized into the page cache under their entity keys, so
            // they are in place before afterBindData calls ARFRsmHelper.reloadExpList.
            List<DynamicObject> eduExpList = resumeBo.getEntry("tstpm_srscarfmrsmeduexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srscarfmrsmeduexp", eduExpList);
            List<DynamicObject> langAblExpList = resumeBo.getEntry("tstpm_srscarfmrsmlangabl");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srscarfmrsmlangabl", langAblExpList);
            List<DynamicObject> workExpList = resumeBo.getEntry("tstpm_srscarfmrsmworkexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srscarfmrsmworkexp", workExpList);
            List<DynamicObject> prjExpList = resumeBo.getEntry("tstpm_srscarfmrsmprjexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srscarfmrsmprjexp", prjExpList);
        }

    }

    @Override
    public void afterBindData(EventObject eo) {
        // Runs after binding: opens the listed panels, rebuilds the experience lists, shows
        // derived work years and age, then snapshots the whole data entity in the page cache under
        // RsmCommonHelper.getCacheEntityKey. executeUpdateRsm writes the same key again after each
        // update, so the snapshot follows the last saved state.
        PageUtils.setFlexCollapsible(ImmutableList.of("panel_perinfo", "advpanel_wordexp", "advpanel_prjexp", "advpanel_interexp", "advpanel_eduexp", "advpanel_langexp", "panel_jobintention", "panel_contactinfo", "advpanel_crt", "panel_selfdesc"), false, this.getView());
        ARFRsmHelper.reloadExpList(this.getView());
        IDataModel model = this.getModel();
        // The integer read from workingyears is passed unchanged to setShowWorkYears, which builds
        // the displayed value.
        int workMonths = model.getDataEntity().getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, this.getView());
        RsmCommonHelper.setShowAge(this.getView());
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);

        AttachmentPanel attachmentPanel = getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentDatas = attachmentPanel.getAttachmentData();
        logger.info("ARFRsmCompleteEdit.attachmentpanelap：{}", attachmentPanel);
        // The attachment panel is disabled as a whole. When it has attachments, each attachment
        // map gets its visible entry set to the same fixed value and the changed list is pushed to
        // the client as property "v", so the browser shows the adjusted attachments without a
        // reload.
        this.getView().setEnable(false, new String[]{"attachmentpanelap"});
        if (attachmentDatas != null && attachmentDatas.size() != 0) {
            for (Map<String, Object> attachmentMap : attachmentDatas) {
                attachmentMap.put("visible", "110");
            }

            ClientViewProxy cvp = (ClientViewProxy) this.getView().getService(IClientViewProxy.class);
            cvp.setFieldProperty("attachmentpanelap", "v", attachmentDatas);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs ec) {
        String propName = ec.getProperty().getName();
        // Switching completemodeck on shows the full layout and rebuilds the experience lists
        // through RsmHelper; switching it off returns to the simple layout. Only the first change
        // in the change set is read.
        if("completemodeck".equals(propName)) {
            if(Boolean.TRUE.equals(ec.getChangeSet()[0].getNewValue())) {
                RsmCommonHelper.showSimpleRsm(this.getView(), false);
                RsmHelper.reloadExpList(this.getView());
            } else {
                RsmCommonHelper.showSimpleRsm(this.getView(), true);
            }
        }

    }

    @Override
    public void registerListener(EventObject eo) {
        // Wires click handling for the five add-experience buttons and the position field, and
        // item-click handling for the four section toolbars. Keys not listed here never reach
        // click or itemClick.
        this.addClickListeners(new String[]{"btn_addeduexp", "btn_addworkexp", "btn_addprjexp", "position", "btn_addworkrelaexp", "btn_addlangexp"});
        this.addItemClickListeners(new String[]{"bar_per", "bar_con", "bar_jobintention", "bar_self"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Personal-info toolbar items are handled here and every other item key goes to
        // handleItemClick, which ignores keys it does not know.
        String key = evt.getItemKey();
        if ("bar_peredit".equals(key)) {
            this.setPerInfoEdit();
        } else if ("bar_percancel".equals(key)) {
            this.checkInfoChange("panel_per");
        } else if ("bar_persave".equals(key)) {
            this.savePreInfo();
        } else {
            this.handleItemClick(key);
        }
    }

    /**
     * Maps toolbar keys of the contact, job-intention and self-description sections to edit, save
     * or cancel. Each cancel passes a panel key that checkInfoChange and confirmCallBack both use
     * to find the section.
     */
    private void handleItemClick(String key) {
        switch (key) {
            case "bar_conedit":
                this.setConInfoEdit();
                break;
            case "bar_consave":
                this.saveConInfo();
                break;
            case "bar_concancel":
                this.checkInfoChange("panel_contact");
                break;
            case "bar_jobintentionedit":
                this.setJobIntentionEdit();
                break;
            case "bar_jobintentionsave":
                this.saveJobIntentionInfo();
                break;
            case "bar_jobintentioncancel":
                this.checkInfoChange("panel_jobintention");
                break;
            case "bar_selfedit":
                this.setSelfDescEdit();
                break;
            case "bar_selfsave":
                this.saveSelfDesc();
                break;
            case "bar_selfcancel":
                this.checkInfoChange("panel_selfdesc");
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        // Each add button opens its experience form in ADDNEW mode through showBaseForm, and the
        // form key becomes the callback action id. The work-relation button uses the tstpm_srrsm
        // form key directly and the other four use tstpm_srscarfmrsm keys. The position field
        // opens a picker whose result comes back as action tssrm_position_add.
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case "btn_addworkrelaexp":
                this.showBaseForm("tstpm_srrsmworkrela", null, SrRsmKDString.workRelaExp());
                break;
            case "btn_addeduexp":
                this.showBaseForm("tstpm_srscarfmrsmeduexp", null, SrRsmKDString.eduExp());
                break;
            case "btn_addlangexp":
                this.showBaseForm("tstpm_srscarfmrsmlangabl", null, SrRsmKDString.langAblExp());
                break;
            case "btn_addworkexp":
                this.showBaseForm("tstpm_srscarfmrsmworkexp", null, SrRsmKDString.workExp());
                break;
            case "btn_addprjexp":
                this.showBaseForm("tstpm_srscarfmrsmprjexp", null, SrRsmKDString.prjExp());
                break;
            case "position":
                RsmService.openPositionF7Click(this.getView(),new CloseCallBack(ARFRsmCompleteEdit.this,"tssrm_position_add"));
                break;
            default:break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A closed child that returns no data ends here, with no save, no view reload and no
        // transaction exit.
        if(closedCallBackEvent.getReturnData() == null) {
            return;
        }
        //判断是否新增页面打开的
        String dataSource = (String)this.getView().getFormShowParameter().getCustomParam("dataSource");
        // the add buttons open the tstpm_srscarfmrsm* forms of the same experiences
        String actionId = closedCallBackEvent.getActionId().replace("tstpm_srscarfmrsm", "tstpm_srrsm");
        // After the rename, one switch serves both form families; for example
        // "tstpm_srscarfmrsmeduexp" becomes "tstpm_srrsmeduexp" and goes to the education handler.
        switch (actionId) {
            case "tstpm_srrsmworkrela":
                this.handleRCloseCallBackRsmWorkRelation(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmeduexp":
                this.handleRCloseCallBackRsmEduExp(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmlangabl":
                this.handleRCloseCallBackRsmLangAbl(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmworkexp":
                this.handleCloseCallBackRsmWordExp(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmprjexp":
                this.handleCLoseCallBackRsmPrjExp(closedCallBackEvent, dataSource);
                break;
            case "tssrm_position_add":
                RsmService.selectedPositionClosedCallBack(this.getView(),closedCallBackEvent.getReturnData());

                break;
            default:break;
        }
        // In stored-resume mode, every callback that returned data, position selection included,
        // ends by calling outTransaction with the resume id and then refreshing the parent
        // application file view.
        if(!"1".equals(dataSource)) {
            //退出事务
            DynamicObject dataEntity = this.getModel().getDataEntity();
            RsmCommonHelper.outTransaction(dataEntity.getLong("id"), Boolean.TRUE);
            //刷新申请档案视图
            this.refreshAppFile();
        }
    }

    /**
     * Refreshes the header of the parent view only when its entity id starts with
     * tssrm_appfile_view. The resume is read again by id so the header shows the stored values
     * rather than the form model.
     */
    private void refreshAppFile(){
        IFormView view = this.getView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if(tssrmAppfileView){
            DynamicObject rsmDy = RsmHelper.findOne(this.getModel().getDataEntity().getLong("id"));
            RsmService.refreshAppFileHeader(rsmDy,view,this.getView());
        }
    }

    /**
     * 获取从工作关系中心返回的选择的工作经历并设置
     */
    private void handleRCloseCallBackRsmWorkRelation(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        //获取人才简历id
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Saves only when the form holds a stored resume (id not 0) and is not in new-resume mode.
        // The returned row is merged with the resume's existing rows by getAllExpSortList, and the
        // resulting list is passed to the save helper with the page cache.
        Long rsmId = dataEntity.getLong("id");
        if(rsmId != 0 && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Only a DynamicObject result is saved; any other return type is skipped, but the list
            // below is still reloaded.
            if(returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject)returnData), "tstpm_srrsmworkrela");
                RsmWorkRelHelper.saveRsmWorkRelation(sortResults, rsmId, this.getPageCache());
            }
        }
        // The work-relation list is rebuilt in both modes, so the panel shows the current rows
        // after any close that returned data.
        RsmHelper.reloadRsmExpView("tstpm_srrsmworkrela", "flexpanelcontent_workrela", rsmId, this.getView());
    }

    /**
     * 处理人才简历选择教育经历后返回的信息，并存入缓存
     */
    private void handleRCloseCallBackRsmEduExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        //获取简历人才id
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Same save rule as the work-relation handler: stored resume and not new-resume mode. In
        // new-resume mode nothing is saved here, and only the list reload and the preview refresh
        // below run.
        Long rsmId = dataEntity.getLong("id");
        if(rsmId != 0 && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if(returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject)returnData), "tstpm_srrsmeduexp");
                RsmEduExpHelper.saveRsmEduExp(sortResults, rsmId, this.getPageCache());
            }
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmeduexp", "flexpanelcontent_eduexp", rsmId, this.getView());
        // In new-resume mode the education preview is also refreshed, so it matches the rebuilt
        // list.
        if("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfEdu(this.getView(), this.getModel());
        }
    }

    /**
     * 获取从语言能力中心返回的选择的语言能力并设置
     */
    private void handleRCloseCallBackRsmLangAbl(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        //获取人才简历id
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        // Same save rule as the other experience handlers; the language row also gets a default
        // score before saving.
        if(rsmId != 0 && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if(returnData instanceof DynamicObject) {
                Object langCertScore = ((DynamicObject)returnData).get("langcertscore");
                // An empty certificate score is set to BigDecimal.ZERO before sorting and saving,
                // so the stored row has a number instead of an empty value.
                if(HRObjectUtils.isEmpty(langCertScore)) {
                    ((DynamicObject)returnData).set("langcertscore", BigDecimal.ZERO);
                }

                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject)returnData), "tstpm_srrsmlangabl");
                RsmLangAblHelper.saveRsmLangAbl(sortResults, rsmId, this.getPageCache());
            }
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmlangabl", "flexpanelcontent_langexp", rsmId, this.getView());
    }

    private void handleCloseCallBackRsmWordExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // Work-experience callback: in stored-resume mode the returned row is merged and saved; in
        // new-resume mode only the list reload and the work preview refresh run.
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if(rsmId != 0 && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject)closedCallBackEvent.getReturnData()), "tstpm_srrsmworkexp");
            RsmWorkExpHelper.saveRsmWorkExp(sortResults, rsmId, this.getPageCache());
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmworkexp", "flexpanelcontent_workexp", rsmId, this.getView());
        if("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfWork(this.getView(), this.getModel());
        }
    }

    private void handleCLoseCallBackRsmPrjExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // Project-experience callback: the same save rule as work experience, without a preview
        // refresh, because the new-resume mode here only rebuilds the list.
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if(rsmId != 0 && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject)closedCallBackEvent.getReturnData()), "tstpm_srrsmprjexp");
            RsmPrjExpHelper.saveRsmPrjExp(sortResults, rsmId, this.getPageCache());
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmprjexp", "flexpanelcontent_prjexp", rsmId, this.getView());
    }

    /**
     * Opens a child form modally, only when RsmHelper.appFileValidCanEdit allows editing;
     * otherwise the click does nothing. The callback action id equals pageKey, which is how
     * closedCallBack routes the result.
     */
    private void showBaseForm(String pageKey, Long pkId, String caption) {
        if(RsmHelper.appFileValidCanEdit(this.getView())) {
            BaseShowParameter showParameter = FormShowHelper.createBaseFormShowParameter(pageKey, null, ShowType.Modal, null);
            showParameter.setCloseCallBack(new CloseCallBack(this, pageKey));
            Object rsmId = this.getModel().getDataEntity().get("id");
            // The resume id goes to the child as a string; a null id becomes "0", which matches
            // the rsmId != 0 test the callbacks use to skip saving.
            showParameter.setCustomParam("rsm_id", Objects.toString(rsmId, "0"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            // The child gets this form's dataSource, so it runs in the same mode, new resume or
            // stored resume.
            showParameter.setCustomParam("dataSource", this.getView().getFormShowParameter().getCustomParam("dataSource"));
            if(HRStringUtils.isNotEmpty(caption)) {
                showParameter.setCaption(caption);
            }

            if(pkId != null) {
                showParameter.setPkId(pkId);
            }

            this.getView().showForm(showParameter);
        }
    }

    /**
     * Enters edit mode for personal info once RsmHelper.appFileValidCanEdit allows it: swaps the
     * edit button for cancel and save, enables the personal fields, then snapshots their current
     * values for later comparison.
     */
    private void setPerInfoEdit() {
        if(RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_peredit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_percancel", "bar_persave"});
            this.getView().setEnable(Boolean.TRUE, RsmConstants.KEY_PREINFO_FIELDS);
            this.cachePreInfo();
        }

    }

    /**
     * Contact edit mode: enables phone and email and snapshots both values, using the same guard
     * and button swap as the other sections.
     */
    private void setConInfoEdit() {
        if(RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_conedit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_concancel", "bar_consave"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"phone", "email"});
            this.cacheConInfo();
        }

    }

    /**
     * Job-intention edit mode: enables the four intention fields and snapshots them after the same
     * edit guard.
     */
    private void setJobIntentionEdit() {
        if(RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_jobintentionedit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_jobintentioncancel", "bar_jobintentionsave"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"expccity", "expcfunction", "iscompemp", "accplacechange"});
            this.cacheJobIntentionInfo();
        }
    }

    /**
     * Self-description edit mode: enables selfevaluation and snapshots it after the same edit
     * guard.
     */
    private void setSelfDescEdit() {
        if(RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_selfedit"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_selfcancel", "bar_selfsave"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"selfevaluation"});
            this.cacheSelfDescInfo();
        }

    }

    /**
     * Leaves edit mode for personal info by showing the edit button, hiding cancel and save and
     * disabling the fields. It has no edit guard because it only locks the section.
     */
    private void setPerInfoDisEdit() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_peredit"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_percancel", "bar_persave"});
        this.getView().setEnable(Boolean.FALSE, RsmConstants.KEY_PREINFO_FIELDS);
    }

    private void setConInfoDisEdit() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_conedit"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_concancel", "bar_consave"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"phone", "email"});
    }

    private void setJobIntentionDisEdit() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_jobintentionedit"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_jobintentioncancel", "bar_jobintentionsave"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"expccity", "expcfunction", "iscompemp", "accplacechange"});
    }

    private void setSelfDescDisEdit() {
        this.getView().setVisible(Boolean.TRUE, new String[]{"bar_selfedit"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"bar_selfcancel", "bar_selfsave"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"selfevaluation"});
    }

    /**
     * Stores the personal fields as a JSON string in the page cache. Dates are written as
     * formatted strings and referenced objects as their id, so the snapshot holds plain values;
     * for example a linked base-data field is stored as its id, not the whole object.
     */
    private void cachePreInfo() {
        IDataModel model = this.getModel();
        JSONObject preInfoJson = new JSONObject();

        for (String field : RsmConstants.KEY_PREINFO_FIELDS) {
            Object value = model.getValue(field);
            if (value instanceof Date) {
                preInfoJson.put(field, HRDateTimeUtils.format((Date) value));
            } else if (value instanceof DynamicObject) {
                preInfoJson.put(field, ((DynamicObject) value).get("id"));
            } else {
                preInfoJson.put(field, value);
            }
        }
        this.getView().getPageCache().put("preinfo_data_cache", preInfoJson.toJSONString());
    }

    /**
     * Snapshots phone and email; saveConInfo compares them with the current values to decide
     * whether to write the resume.
     */
    private void cacheConInfo() {
        IDataModel model = this.getModel();
        JSONObject conInfoJson = new JSONObject();
        conInfoJson.put("phone", model.getValue("phone"));
        conInfoJson.put("email", model.getValue("email"));
        this.getView().getPageCache().put("coninfo_data_cache", conInfoJson.toJSONString());
    }

    /**
     * Referenced city and function are stored only when set, and then as their id. An empty one
     * leaves its key out of the JSON, and on save getString reads that missing key as null.
     */
    private void cacheJobIntentionInfo() {
        IDataModel model = this.getModel();
        JSONObject jobIntentionInfoJson = new JSONObject();
        Object expcCity = model.getValue("expccity");
        if(!HRObjectUtils.isEmpty(expcCity)) {
            jobIntentionInfoJson.put("expccity", ((DynamicObject)expcCity).get("id"));
        }

        Object expcFunction = model.getValue("expcfunction");
        if(!HRObjectUtils.isEmpty(expcFunction)) {
            jobIntentionInfoJson.put("expcfunction", ((DynamicObject)expcFunction).get("id"));
        }

        jobIntentionInfoJson.put("iscompemp", model.getValue("iscompemp"));
        jobIntentionInfoJson.put("accplacechange", model.getValue("accplacechange"));
        this.getView().getPageCache().put("jobintentioninfo_data_cache", jobIntentionInfoJson.toJSONString());
    }

    /**
     * Snapshots the self-evaluation text for the comparison in saveSelfDesc.
     */
    private void cacheSelfDescInfo() {
        IDataModel model = this.getModel();
        JSONObject selfDescJson = new JSONObject();
        selfDescJson.put("selfevaluation", model.getValue("selfevaluation"));
        this.getView().getPageCache().put("selfdesc_data_cache", selfDescJson.toJSONString());
    }

    /**
     * Handles cancel for the section named by key. When showDataChangeForm returns false, the
     * section is locked and its snapshot dropped here at once. When it returns true, the section
     * stays in edit mode until confirmCallBack gets Yes for the same key. Any key other than the
     * first three falls to the self-description branch.
     */
    private void checkInfoChange(String key) {
        String entityName = this.getView().getEntityId();
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(key, this);
        if(!RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener)) {
            if(key.equals("panel_per")) {
                this.setPerInfoDisEdit();
                this.getPageCache().remove("preinfo_data_cache");
            } else if(key.equals("panel_contact")) {
                this.setConInfoDisEdit();
                this.getPageCache().remove("coninfo_data_cache");
            } else if(key.equals("panel_jobintention")) {
                this.setJobIntentionDisEdit();
                this.getPageCache().remove("jobintentioninfo_data_cache");
            } else {
                this.setSelfDescDisEdit();
                this.getPageCache().remove("selfdesc_data_cache");
            }

            // Also drops the page-cache entry keyed by this form's entity id, as the save methods
            // do.
            this.getPageCache().remove(entityName);
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String entityName = this.getView().getEntityId();
        if(messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            this.handleConfirmCallBack(messageBoxClosedEvent, entityName);
            this.getPageCache().remove(entityName);
        }
    }

    /**
     * Yes on a section cancel resets that section through RsmService and locks it again. Yes on
     * the close prompt, with callback id tstpm_srrsm from beforeClosed, clears the cache entry and
     * closes the view.
     */
    private void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, String entityName) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "panel_per":
                RsmService.resetPreInfo(this.getView());
                this.setPerInfoDisEdit();
                break;
            case "panel_contact":
                RsmService.resetConInfo(this.getView());
                this.setConInfoDisEdit();
                break;
            case "panel_jobintention":
                RsmService.resetJobIntention(this.getView());
                this.setJobIntentionDisEdit();
                break;
            case "panel_selfdesc":
                RsmService.resetSelfDesc(this.getView());
                this.setSelfDescDisEdit();
                break;
            case "tstpm_srrsm":
                this.getPageCache().remove(entityName);
                this.getView().close();
                break;
            default:break;
        }
    }

    /**
     * Saves personal info only after validation passes; on failure the section stays editable and
     * the tip is shown on the parent. Unlike the other sections, a stored resume is written on
     * every save, with no snapshot comparison. In new-resume mode only the basic preview is
     * refreshed.
     */
    private void savePreInfo() {
        //校验必填项、行政区域
        if(this.validPreInfoData()) {
            this.setPerInfoDisEdit();
            IFormView formView = this.getView();
            String dataSource = (String)formView.getFormShowParameter().getCustomParam("dataSource");
            if(!"1".equals(dataSource)) {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                this.executeUpdateRsm(dataEntity);
                RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
            } else if("1".equals(dataSource)) {
                PreRsmService.refreshPreViewOfBasic(this.getView(), this.getModel());
            }
            IPageCache pageCache = this.getPageCache();
            pageCache.remove("preinfo_data_cache");
            pageCache.remove(formView.getEntityId());
            showSaveSuccessTips();
            // The tip goes to the parent view, so sendFormAction pushes the parent's pending
            // actions to the client; without it the notification would not appear there.
            formView.sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Locks the section first, then writes the stored resume only when a snapshot exists and at
     * least one of the four values differs from it. In new-resume mode nothing is written. The
     * snapshot is dropped and the success tip shown in every case.
     */
    private void saveJobIntentionInfo() {
        IFormView formView = this.getView();
        String dataSource = (String)formView.getFormShowParameter().getCustomParam("dataSource");
        this.setJobIntentionDisEdit();
        IPageCache pageCache = formView.getPageCache();
        if(!"1".equals(dataSource)) {
            String cacheJobIntentionInfoStr = pageCache.get("jobintentioninfo_data_cache");
            if(HRStringUtils.isNotEmpty(cacheJobIntentionInfoStr)) {
                JSONObject jobIntentionInfoJson = JSON.parseObject(cacheJobIntentionInfoStr);
                String cacheExpcCity = jobIntentionInfoJson.getString("expccity");
                String cacheExpcFunction = jobIntentionInfoJson.getString("expcfunction");
                String cacheIsCompEmp = jobIntentionInfoJson.getString("iscompemp");
                String cacheAccPlaceChange = jobIntentionInfoJson.getString("accplacechange");
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String expcCity = dataEntity.getString("expccity");
                String expcFunction = dataEntity.getString("expcfunction");
                String isCompEmp = dataEntity.getString("iscompemp");
                String accPlaceChange = dataEntity.getString("accplacechange");
                // Any single changed field triggers one full resume update through
                // executeUpdateRsm, followed by a refresh of the parent header.
                if(!Objects.equals(cacheExpcCity, expcCity) || !Objects.equals(cacheExpcFunction, expcFunction) || !Objects.equals(cacheIsCompEmp, isCompEmp) || !Objects.equals(cacheAccPlaceChange, accPlaceChange)) {
                    this.executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }
        pageCache.remove("jobintentioninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }


    /**
     * Runs the required-field check first and checks the administrative division only if that
     * passed. The first non-empty message is shown on the parent view and makes this return false.
     */
    private boolean validPreInfoData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if(HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }

        if(HRStringUtils.isNotEmpty(tips)) {
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Contact check in two steps: checkPhoneEmail on the phone and email fields, then
     * validPhoneEmail only if the first found nothing. A message means false and is shown on the
     * parent, as in validPreInfoData.
     */
    public boolean validConInfoData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        String tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        if(HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }

        if(HRStringUtils.isNotEmpty(tips)) {
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns before any state change when validation fails, so the contact fields stay editable.
     * Otherwise it locks the section and writes the stored resume only when phone or email differs
     * from the snapshot.
     */
    private void saveConInfo() {
        if(!this.validConInfoData()) {
            return;
        }

        this.setConInfoDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String)formView.getFormShowParameter().getCustomParam("dataSource");
        if(!"1".equals(dataSource)) {
            String cacheConInfoStr = pageCache.get("coninfo_data_cache");
            if(HRStringUtils.isNotEmpty(cacheConInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
                String cachePhone = conInfoJson.getString("phone");
                String cacheEmail = conInfoJson.getString("email");
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String phone = dataEntity.getString("phone");
                String email = dataEntity.getString("email");
                if(!Objects.equals(cachePhone, phone) || !Objects.equals(cacheEmail, email)) {
                    this.executeUpdateRsm(dataEntity);
                    IFormView parentView = formView.getParentView();
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                    // After an update, the new phone and email are also set on the parent model,
                    // so the parent shows the saved contact data.
                    parentView.getModel().setValue("phone", phone);
                    parentView.getModel().setValue("email", email);
                }
            }
        }

        pageCache.remove("coninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * Locks the section, then in stored-resume mode writes the resume only when the
     * self-evaluation text differs from the snapshot. The snapshot and the entity-id cache entry
     * are removed either way.
     */
    private void saveSelfDesc() {
        this.setSelfDescDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String)formView.getFormShowParameter().getCustomParam("dataSource");
        if(!"1".equals(dataSource)) {
            String cacheSelfDesc = pageCache.get("selfdesc_data_cache");
            if(HRStringUtils.isNotEmpty(cacheSelfDesc)) {
                JSONObject selfDescJson = JSON.parseObject(cacheSelfDesc);
                String selfDescCache = selfDescJson.getString("selfevaluation");
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String selfDesc = dataEntity.getString("selfevaluation");
                if(!Objects.equals(selfDescCache, selfDesc)) {
                    this.executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }

        pageCache.remove("selfdesc_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        this.getView().sendFormAction(this.getView().getParentView());
    }

    private void showSaveSuccessTips() {
        this.getView().getParentView().showSuccessNotification(SrRsmKDString.saveSuccess());
    }

    /**
     * Turns off the framework's own change check. For new resumes only (flag "1"), closing is
     * cancelled while showDataChangeForm returns true, and the final close then happens in
     * handleConfirmCallBack under callback id tstpm_srrsm.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent ec) {
        ec.setCheckDataChange(false);
        if("1".equals(this.getPageCache().get("key_checkchange_cache"))) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tstpm_srrsm", this);
            ec.setCancel(RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener));
        }

    }

    /**
     * Writes the current data entity back as a resume update. The changed flag is read from the
     * page cache before updateRsmInfo runs. Afterwards the entity snapshot is serialized again
     * under the same key afterBindData used, so the next comparison starts from the saved state.
     */
    private void executeUpdateRsm(DynamicObject dataEntity) {
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);
        boolean isDiffUpdateStdRsm = RsmCommonHelper.dataIsChanged(this.getPageCache(), dataEntity);
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, this.getPageCache());
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }
}
