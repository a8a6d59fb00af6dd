/*
 * Backs a full resume edit form that opens inside a parent page and edits the resume one section
 * at a time. preOpenForm forces dataSource "1" for new resumes. In that mode beforeBindData loads
 * a serialized resume into the model and page cache, and no save here writes to the database;
 * saves only refresh the two-page preview. Otherwise each section's toolbar runs edit, cancel or
 * save: edit snapshots the section's values in the page cache, and save compares against that
 * snapshot, calls executeUpdateRsm and refreshes the parent's header. The add buttons open modal
 * child forms, and closedCallBack saves the returned experience row and rebuilds that experience
 * panel.
 */
package kd.tsc.tstpm.formplugin.web.rsm.tsrsc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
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
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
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
 * @desc 简历完整信息编辑表单插件
 */
public class RsmCompleteEdit extends HRDataBaseEdit {

    /**
     * Keys of the panels holding the add-experience buttons. The VIEW branch of beforeBindData
     * hides these same panels by their literal keys, so renaming one means changing it there too.
     */
    private static final String KEY_ADDEDUEXPFLEX = "flexpanelap";
    private static final String KEY_ADDWORKEXPFLEX = "flexpanelap1";
    private static final String KEY_ADDPRJEXPFLEX = "flexpanelap11";
    private static final String KEY_ADDWORKRELAFLEX = "addworkrrelaflexpanelap";
    private static final String KEY_ADDLANGABLFLEX = "addlangablflexpanelap";

    /**
     * Every opening gets the add-resume caption. An ADDNEW opening is forced to dataSource "1",
     * which later makes paramResume load the passed resume and makes the save and callback paths
     * skip database writes.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        String caption = SrRsmKDString.addRsmTitle();
        FormShowParameter showParameter = args.getFormShowParameter();
        showParameter.setCaption(caption);
        // 新增状态下设置简历数据来源为1
        if (showParameter.getStatusValue() == OperationStatus.ADDNEW.getValue()) {
            showParameter.setCustomParam("dataSource", "1");
        }
    }

    /**
     * key_checkchange_cache is "1" only in ADDNEW status; beforeClosed reads it to decide whether
     * to prompt about unsaved changes. EDIT status starts every section read-only with only its
     * edit button showing. VIEW hides every edit, save and cancel button and every add-experience
     * panel. paramResume runs last, in every status.
     */
    @Override
    public void beforeBindData(EventObject event) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        int status = showParameter.getStatusValue();
        IPageCache pageCache = getPageCache();
        // 标记状态
        if (status == OperationStatus.ADDNEW.getValue()) {
            // 标志新增状态
            pageCache.put("key_checkchange_cache", "1");
            // 重新加载页面
            RsmCommonHelper.showSimpleRsm(getView(), true);
            // The application info panel is shown only when a new resume is being added.
            getView().setVisible(Boolean.TRUE, "panel_applyinfo");
        } else {
            // 标志非新增状态
            pageCache.put("key_checkchange_cache", "0");
            // 重新加载页面
            RsmCommonHelper.showSimpleRsm(getView(), false);
            // 隐藏申请信息面板
            getView().setVisible(Boolean.FALSE, "panel_applyinfo");
            if (status == OperationStatus.EDIT.getValue()) {
                setPerInfoDisEdit();
                setConInfoDisEdit();
                setJobIntentionDisEdit();
                setSelfDescDisEdit();
            } else if (status == OperationStatus.VIEW.getValue()) {
                getView().setVisible(Boolean.FALSE, "bar_peredit", "bar_percancel",
                        "bar_persave", "bar_concancel", "bar_conedit", "bar_consave",
                        "bar_selfedit", "bar_selfsave", "bar_selfcancel",
                        "flexpanelap", "flexpanelap1", "flexpanelap11",
                        "addworkrrelaflexpanelap", "addlangablflexpanelap", "bar_jobintentionedit", "bar_jobintentioncancel",
                        "bar_jobintentionsave");
            }
        }
        // 参数简历处理，将简历BO存到视图、缓存里
        paramResume(showParameter, pageCache);
    }

    /**
     * Acts only when dataSource is "1" and a non-empty "resume" param is present. The param is a
     * Base64-serialized AppResumeBo; it is deserialized, then replaced by the ResumeUtilsHelper
     * copy before use. The five entry lists are serialized into the page cache under the same
     * entity keys that closedCallBack switches on.
     */
    private void paramResume(FormShowParameter showParameter, IPageCache pageCache) {
        String resume = (String) showParameter.getCustomParam("resume");
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        if ("1".equals(dataSource) && HRStringUtils.isNotEmpty(resume)) {
            // 1、主表信息
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);
            DynamicObject rsm = resumeBo.getRsm();
            IDataModel model = getModel();
            DataEntityPropertyCollection depc = rsm.getDataEntityType().getProperties();
            // Copies by property name, with no database read, so the model is expected to have a
            // field for each property of the header entity type.
            for (IDataEntityProperty idep : depc) {
                 String propName = idep.getName();
                 model.setValue(propName, rsm.get(propName));
            }
            // 2.1、保存关联社交信息
            List<DynamicObject> workRelaList = resumeBo.getEntry("tstpm_srrsmworkrela");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkrela", workRelaList);
            // 2.2、保存教育经历
            List<DynamicObject> eduExpList = resumeBo.getEntry("tstpm_srrsmeduexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmeduexp", eduExpList);
            // 2.3 保存语言能力
            List<DynamicObject> langAblExpList = resumeBo.getEntry("tstpm_srrsmlangabl");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmlangabl", langAblExpList);
            // 2.4、保存工作经历
            List<DynamicObject> workExpList = resumeBo.getEntry("tstpm_srrsmworkexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkexp", workExpList);
            // 2.5 保存项目经验
            List<DynamicObject> prjExpList = resumeBo.getEntry("tstpm_srrsmprjexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmprjexp", prjExpList);
        }
    }

    /**
     * Passes false to PageUtils.setFlexCollapsible for the nine section panels, then rebuilds all
     * experience panels. Finally it caches the bound header entity under
     * RsmCommonHelper.getCacheEntityKey; executeUpdateRsm rewrites the same key after each save.
     */
    @Override
    public void afterBindData(EventObject event) {

        PageUtils.setFlexCollapsible(ImmutableList.of("panel_perinfo", "advpanel_wordexp",
                "advpanel_prjexp", "advpanel_eduexp", "advpanel_langexp",
                "panel_jobintention", "panel_contactinfo", "advpanel_workrelaexp", "panel_selfdesc"), false, getView());
        // 重新加载所有经历面板
        RsmHelper.reloadExpList(getView());
        // 处理工作年数
        IDataModel model = getModel();
        // The stored int is passed unchanged to setShowWorkYears, which renders the display text.
        int workMonths = model.getDataEntity().getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, getView());
        // 缓存生效的头数据
        DynamicObject rsmEntity = getModel().getDataEntity();
        ResumeUtilsHelper.serialize(getPageCache(),

                RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

    /**
     * Only completemodeck is handled, and only the first change-set row is read. TRUE switches to
     * the complete layout and reloads every experience panel; false or null switches to the simple
     * layout without a reload.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        if ("completemodeck".equals(propName)) {
            if (Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue())) {
                RsmCommonHelper.showSimpleRsm(getView(), false);
                RsmHelper.reloadExpList(getView());
            } else {
                RsmCommonHelper.showSimpleRsm(getView(), true);
            }
        }
    }

    /**
     * Click listeners cover the five add-experience buttons and the position field. Item-click
     * listeners cover the four section toolbars whose items itemClick dispatches.
     */
    @Override
    public void registerListener(EventObject event) {
        addClickListeners("btn_addeduexp", "btn_addworkexp",
                "btn_addprjexp", "position", "btn_addworkrelaexp", "btn_addlangexp");
        addItemClickListeners("bar_per", "bar_con",
                "bar_jobintention", "bar_self");
    }

    /**
     * Personal-info items are handled here and every other key goes to handleItemClick; a key
     * neither switch knows does nothing. Each section cycles the same way: edit snapshots the
     * values, cancel goes through checkInfoChange with the section's id, and save writes and
     * returns the section to read-only.
     */
    public void itemClick(ItemClickEvent event) {
        String key = event.getItemKey();
        switch (key) {
            case "bar_peredit":
                setPerInfoEdit();
                break;
            case "bar_percancel":
                checkInfoChange("panel_per");
                break;
            case "bar_persave":
                savePreInfo();
                break;
            default:
                handleItemClick(key);
                break;
        }
    }

    /**
     * The ids passed to checkInfoChange ("panel_contact", "panel_jobintention", "panel_selfdesc")
     * must match the cases in handleConfirmCallBack, or a confirmed cancel won't reset the
     * section.
     */
    private void handleItemClick(String key) {
        switch (key) {
            case "bar_conedit":
                setConInfoEdit();
                break;
            case "bar_concancel":
                checkInfoChange("panel_contact");
                break;
            case "bar_consave":
                saveConInfo();
                break;
            case "bar_jobintentionedit":
                setJobIntentionEdit();
                break;
            case "bar_jobintentioncancel":
                checkInfoChange("panel_jobintention");
                break;
            case "bar_jobintentionsave":
                saveJobIntentionInfo();
                break;
            case "bar_selfedit":
                setSelfDescEdit();
                break;
            case "bar_selfcancel":
                checkInfoChange("panel_selfdesc");
                break;
            case "bar_selfsave":
                saveSelfDesc();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject event) {
        // Each add button passes a null pkId, so the child form always creates a new row. Its page
        // key becomes the close-callback action id.
        String key = ((Control) event.getSource()).getKey();
        switch (key) {
            case "btn_addworkrelaexp":
                // 新增社交信息
                showBaseForm("tstpm_scsrrsmworkrela", null, SrRsmKDString.workRelaExp());
                break;
            case "btn_addeduexp":
                // 新增教育经历
                showBaseForm("tstpm_scsrrsmeduexp", null, SrRsmKDString.eduExp());
                break;
            case "btn_addlangexp":
                //新增语言能力
                showBaseForm("tstpm_scsrrsmlangabl", null, SrRsmKDString.langAblExp());
                break;
            case "btn_addworkexp":
                // 新增工作经历
                showBaseForm("tstpm_scsrrsmworkexp", null, SrRsmKDString.workExp());
                break;
            case "btn_addprjexp":
                // 新增项目经历
                showBaseForm("tstpm_scsrrsmprjexp", null, SrRsmKDString.prjExp());
                break;
            case "position":
                // 打开简历投递职位选择 tssrm_position_add
                RsmService.openPositionF7Click(getView(), new CloseCallBack(this, "tssrm_position_add"));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A child form that returns no data leaves the page untouched, including skipping the
        // refresh at the end of this method.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }

        String dataSource = (String) getView().getFormShowParameter().getCustomParam("dataSource");
        // the add buttons open the tstpm_scsrrsm* forms of the same experiences
        String actionId = closedCallBackEvent.getActionId().replace("tstpm_scsrrsm", "tstpm_srrsm");
        // Example: action id "tstpm_scsrrsmeduexp" becomes "tstpm_srrsmeduexp" and reaches the
        // education handler. "tssrm_position_add" has no such prefix and passes through unchanged.
        switch (actionId) {
            case "tstpm_srrsmworkrela":
                // 社交信息反馈数据处理，保存
                handleRCloseCallBackRsmWorkRelation(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmeduexp":
                // 教育经历反馈数据处理，保存
                handleRCloseCallBackRsmEduExp(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmlangabl":
                // 语言能力反馈数据处理，保存
                handleRCloseCallBackRsmLangAbl(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmworkexp":
                // 工作经历反馈数据处理，保存
                handleCloseCallBackRsmWordExp(closedCallBackEvent, dataSource);
                break;
            case "tstpm_srrsmprjexp":
                // 项目经历反馈数据处理，保存
                handleCLoseCallBackRsmPrjExp(closedCallBackEvent, dataSource);
                break;
            case "tssrm_position_add":
                // 职位反馈处理
                RsmService.selectedPositionClosedCallBack(getView(), closedCallBackEvent.getReturnData());
                break;
            default:
                break;
        }

        // 更新完整界面面板数据
        if (!"1".equals(dataSource)) {
            // Outside dataSource "1" this runs for every non-null return, including position picks
            // and unmatched ids. outTransaction receives the resume id and TRUE, and then the
            // parent app file is refreshed.
            DynamicObject dataEntity = getModel().getDataEntity();
            RsmCommonHelper.outTransaction(dataEntity.getLong("id"), Boolean.TRUE);
            refreshAppFile();
        }
    }

    /**
     * The parent is refreshed only when its entity id starts with tssrm_appfile_view. The header
     * is rebuilt from the record RsmHelper.findOne loads by id, not from the in-memory model.
     */
    private void refreshAppFile() {
        IFormView view = getView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if (tssrmAppfileView) { // 从应聘文件打开
            DynamicObject rsmDy = RsmHelper.findOne(getModel().getDataEntity().getLong("id"));
            RsmService.refreshAppFileHeader(rsmDy, view, getView());
        }
    }

    /**
     * Persists only for a resume that has an id (non-null, non-zero) outside dataSource "1", and
     * only when a DynamicObject came back. The new row, with the resume id, goes through
     * getAllExpSortList, and that result is saved with the page cache. The panel is reloaded in
     * every case, so with dataSource "1" or id 0 it is rebuilt without a save here.
     */
    private void handleRCloseCallBackRsmWorkRelation(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 社交信息反馈数据处理，保存
        DynamicObject dataEntity = getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        if (rsmId != null && rsmId != 0L && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmworkrela");
                RsmWorkRelHelper.saveRsmWorkRelation(sortResults, rsmId, getPageCache());
            }
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmworkrela", "flexpanelcontent_workrela", rsmId, getView());
    }

    /**
     * Same save rule as the relation handler. In dataSource "1" it also pushes the change to the
     * two-page preview through refreshPreViewOfEdu.
     */
    private void handleRCloseCallBackRsmEduExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 教育经历反馈数据处理，保存
        DynamicObject dataEntity = getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        if (rsmId != null && rsmId != 0L && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmeduexp");
                RsmEduExpHelper.saveRsmEduExp(sortResults, rsmId, getPageCache());
            }
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmeduexp", "flexpanelcontent_eduexp", rsmId, getView());

        // 如果是两页版UI进来的，更新二级页面
        if ("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfEdu(getView(), getModel());
        }

    }

    /**
     * Same save rule as the relation handler, with a default applied to the score before sorting
     * and saving.
     */
    private void handleRCloseCallBackRsmLangAbl(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 语言能力反馈数据处理，保存
        DynamicObject dataEntity = getModel().getDataEntity();
        Long rsmId = dataEntity.getLong("id");
        if (rsmId != null && rsmId != 0L && !"1".equals(dataSource)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                // 得分为空时默认为0
                Object langCertScore = ((DynamicObject) returnData).get("langcertscore");
                // Example: a blank langcertscore is stored as BigDecimal.ZERO. The default is
                // applied only on the save path, so in dataSource "1" the row keeps its blank
                // score.
                if (HRObjectUtils.isEmpty(langCertScore)) {
                    ((DynamicObject) returnData).set("langcertscore", BigDecimal.ZERO);
                }
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                        Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmlangabl");
                RsmLangAblHelper.saveRsmLangAbl(sortResults, rsmId, getPageCache());
            }
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmlangabl", "flexpanelcontent_langexp", rsmId, getView());
    }

    /**
     * Unlike the three handlers above, the return data is cast directly with no instanceof check,
     * so the child form must return a DynamicObject. In dataSource "1" the preview is refreshed
     * through refreshPreViewOfWork.
     */
    private void handleCloseCallBackRsmWordExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 工作经历反馈数据处理，保存
        Long rsmId = getModel().getDataEntity().getLong("id");
        if (rsmId != null && rsmId != 0L && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                    Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tstpm_srrsmworkexp");
            RsmWorkExpHelper.saveRsmWorkExp(sortResults, rsmId, getPageCache());
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmworkexp", "flexpanelcontent_workexp", rsmId, getView());

        // 如果是两页版UI进来的，更新二级页面
        if ("1".equals(dataSource)) {
            // 同步更新二级页面
            PreRsmService.refreshPreViewOfWork(getView(), getModel());
        }
    }

    /**
     * Same direct cast as the work handler. There is no preview refresh for project experience.
     */
    private void handleCLoseCallBackRsmPrjExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 项目经历反馈数据处理，保存
        Long rsmId = getModel().getDataEntity().getLong("id");
        if (rsmId != null && rsmId != 0L && !"1".equals(dataSource)) {
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId,
                    Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tstpm_srrsmprjexp");
            RsmPrjExpHelper.saveRsmPrjExp(sortResults, rsmId, getPageCache());
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmprjexp", "flexpanelcontent_prjexp", rsmId, getView());
    }

    private void showBaseForm(String pageKey, Long pkId, String caption) {
        // Nothing opens unless RsmHelper.appFileValidCanEdit allows it. The child is modal, in
        // ADDNEW status, and gets this form's dataSource so both run in the same mode. rsm_id is
        // the resume id as text, "0" when the id is null. Caption and pkId are set only when
        // given.
        if (RsmHelper.appFileValidCanEdit(getView())) {
            BaseShowParameter showParameter = FormShowHelper.createBaseFormShowParameter(pageKey, null, ShowType.Modal, null);
            showParameter.setCloseCallBack(new CloseCallBack(this, pageKey));
            Object rsmId = getModel().getDataEntity().get("id");
            showParameter.setCustomParam("rsm_id", Objects.toString(rsmId, "0"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setCustomParam("dataSource", getView().getFormShowParameter().getCustomParam("dataSource"));
            if (HRStringUtils.isNotEmpty(caption)) {
                showParameter.setCaption(caption);
            }
            if (pkId != null) {
                showParameter.setPkId(pkId);
            }
            getView().showForm(showParameter);
        }
    }

    // 基本信息--编辑
    private void setPerInfoEdit() {
        // Runs only if appFileValidCanEdit passes. It swaps the edit button for cancel and save,
        // enables the KEY_PREINFO_FIELDS, and snapshots them under preinfo_data_cache; savePreInfo
        // and checkInfoChange later remove that snapshot.
        if (RsmHelper.appFileValidCanEdit(getView())) {
            getView().setVisible(Boolean.FALSE, "bar_peredit");
            getView().setVisible(Boolean.TRUE, "bar_percancel", "bar_persave");
            getView().setEnable(Boolean.TRUE, RsmConstants.KEY_PREINFO_FIELDS);
            cachePreInfo();
        }
    }

    //联系信息--编辑
    private void setConInfoEdit() {
        // The coninfo_data_cache snapshot taken here is what saveConInfo compares against. Without
        // it, a save writes nothing.
        if (RsmHelper.appFileValidCanEdit(getView())) {
            getView().setVisible(Boolean.FALSE, "bar_conedit");
            getView().setVisible(Boolean.TRUE, "bar_concancel", "bar_consave");
            getView().setEnable(Boolean.TRUE, "phone", "email");
            cacheConInfo();
        }
    }

    //求职意向-编辑
    private void setJobIntentionEdit() {
        // The snapshot taken here is what saveJobIntentionInfo compares its four fields against.
        if (RsmHelper.appFileValidCanEdit(getView())) {
            getView().setVisible(Boolean.FALSE, "bar_jobintentionedit");
            getView().setVisible(Boolean.TRUE, "bar_jobintentioncancel", "bar_jobintentionsave");
            getView().setEnable(Boolean.TRUE, "expccity", "expcfunction", "iscompemp", "accplacechange");
            cacheJobIntentionInfo();
        }
    }

    //自我描述--编辑
    private void setSelfDescEdit() {
        // The selfdesc_data_cache snapshot taken here decides whether saveSelfDesc writes.
        if (RsmHelper.appFileValidCanEdit(getView())) {
            getView().setVisible(Boolean.FALSE, "bar_selfedit");
            getView().setVisible(Boolean.TRUE, "bar_selfcancel", "bar_selfsave");
            getView().setEnable(Boolean.TRUE, "selfevaluation");
            cacheSelfDescInfo();
        }
    }

    // 基本信息--不可编辑
    private void setPerInfoDisEdit() {
        // The read-only setters neither check permission nor touch the cache, so beforeBindData,
        // cancel and save can all use them. This one disables the same KEY_PREINFO_FIELDS that
        // setPerInfoEdit enables.
        getView().setVisible(Boolean.TRUE, "bar_peredit");
        getView().setVisible(Boolean.FALSE, "bar_percancel", "bar_persave");
        //基本信息设置不可编辑
        getView().setEnable(Boolean.FALSE, RsmConstants.KEY_PREINFO_FIELDS);
    }

    //联系信息--不可编辑
    private void setConInfoDisEdit() {
        getView().setVisible(Boolean.TRUE, "bar_conedit");
        getView().setVisible(Boolean.FALSE, "bar_concancel", "bar_consave");
        // Keep these fields in step with the ones setConInfoEdit enables.
        getView().setEnable(Boolean.FALSE, "phone", "email");
    }

    //求职意向--不可编辑
    private void setJobIntentionDisEdit() {
        getView().setVisible(Boolean.TRUE, "bar_jobintentionedit");
        getView().setVisible(Boolean.FALSE, "bar_jobintentioncancel", "bar_jobintentionsave");
        // Keep these fields in step with the ones setJobIntentionEdit enables.
        getView().setEnable(Boolean.FALSE, "expccity", "expcfunction", "iscompemp", "accplacechange");
    }

    //自我描述--不可编辑
    private void setSelfDescDisEdit() {
        getView().setVisible(Boolean.TRUE, "bar_selfedit");
        getView().setVisible(Boolean.FALSE, "bar_selfcancel", "bar_selfsave");
        // Keep this field in step with the one setSelfDescEdit enables.
        getView().setEnable(Boolean.FALSE, "selfevaluation");
    }

    // 基本信息--缓存基本信息
    private void cachePreInfo() {
        // Builds a JSON of plain values. Dates become strings via HRDateTimeUtils.format,
        // reference values become their id, and everything else is stored as read.
        IDataModel model = getModel();
        JSONObject preInfoJson = new JSONObject();
        for (String field : RsmConstants.KEY_PREINFO_FIELDS) {
            Object value = model.getValue(field);
            // 日期处理、对象类型处理
            if (value instanceof Date) {
                preInfoJson.put(field, HRDateTimeUtils.format((Date) value));
            } else if (value instanceof DynamicObject) {
                preInfoJson.put(field, ((DynamicObject) value).get("id"));
            } else {
                preInfoJson.put(field, value);
            }
        }
        getView().getPageCache().put("preinfo_data_cache", preInfoJson.toJSONString());
    }

    // 联系信息--缓存联系信息
    private void cacheConInfo() {
        IDataModel model = getModel();
        JSONObject conInfoJson = new JSONObject();
        conInfoJson.put("phone", model.getValue("phone"));
        conInfoJson.put("email", model.getValue("email"));
        // Stored raw. On save, the JSON's getString reads them back as text for comparison.
        getView().getPageCache().put("coninfo_data_cache", conInfoJson.toJSONString());
    }

    //求职意向--缓存求职意向
    private void cacheJobIntentionInfo() {
        IDataModel model = getModel();
        JSONObject jobIntentionInfoJson = new JSONObject();
        Object expcCity = model.getValue("expccity");
        // Each reference field is stored as its id and omitted when empty. A missing key reads
        // back as null when saveJobIntentionInfo compares.
        if (!HRObjectUtils.isEmpty(expcCity)) {
            jobIntentionInfoJson.put("expccity", ((DynamicObject) expcCity).get("id"));
        }
        Object expcFunction = model.getValue("expcfunction");
        if (!HRObjectUtils.isEmpty(expcFunction)) {
            jobIntentionInfoJson.put("expcfunction", ((DynamicObject) expcFunction).get("id"));
        }
        jobIntentionInfoJson.put("iscompemp", model.getValue("iscompemp"));
        jobIntentionInfoJson.put("accplacechange", model.getValue("accplacechange"));
        getView().getPageCache().put("jobintentioninfo_data_cache", jobIntentionInfoJson.toJSONString());
    }

    //自我描述--缓存自我描述
    private void cacheSelfDescInfo() {
        IDataModel model = getModel();
        JSONObject selfDescJson = new JSONObject();
        selfDescJson.put("selfevaluation", model.getValue("selfevaluation"));
        getView().getPageCache().put("selfdesc_data_cache", selfDescJson.toJSONString());
    }

    // 创建变更弹窗，去恢复界面初始状态
    private void checkInfoChange(String key) {
        // The section key also serves as the confirm callback id. When showDataChangeForm returns
        // false, the section goes read-only at once and its snapshot and entity-id cache entry are
        // dropped. When it returns true, the section stays in edit mode until confirmCallBack. Any
        // key other than the first three is treated as self description.
        String entityName = getView().getEntityId();
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(key, this);
        // 界面数据是否发生变更，如果发生变更，给出提示；没有变更，则恢复初始默认界面
        if (!RsmHelper.showDataChangeForm(getView(), null, confirmCallBackListener)) { // 变更弹窗
            if (key.equals("panel_per")) {
                setPerInfoDisEdit();
                getPageCache().remove("preinfo_data_cache");
            } else if (key.equals("panel_contact")) {
                setConInfoDisEdit();
                getPageCache().remove("coninfo_data_cache");
            } else if (key.equals("panel_jobintention")) {
                setJobIntentionDisEdit();
                getPageCache().remove("jobintentioninfo_data_cache");
            } else {
                setSelfDescDisEdit();
                getPageCache().remove("selfdesc_data_cache");
            }
            getPageCache().remove(entityName);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String entityName = getView().getEntityId();
        // Only a Yes answer acts. Any other answer leaves the section in edit mode with its
        // snapshot intact.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            handleConfirmCallBack(messageBoxClosedEvent, entityName);
            getPageCache().remove(entityName);
        }
    }

    private void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, String entityName) {
        // Ids come from checkInfoChange's section keys and from beforeClosed's "tstpm_srrsm". A
        // section is reset through RsmService and made read-only, while the close id clears the
        // entity cache and closes the view. On this path the section snapshot stays in the page
        // cache until the next edit overwrites it.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "panel_per":
                RsmService.resetPreInfo(getView());
                setPerInfoDisEdit();
                break;
            case "panel_contact":
                RsmService.resetConInfo(getView());
                setConInfoDisEdit();
                break;
            case "panel_jobintention":
                RsmService.resetJobIntention(getView());
                setJobIntentionDisEdit();
                break;
            case "panel_selfdesc":
                RsmService.resetSelfDesc(getView());
                setSelfDescDisEdit();
                break;
            case "tstpm_srrsm":
                getPageCache().remove(entityName);
                getView().close();
                break;
            default:
                break;
        }
    }

    // 基本信息--保存基本信息
    private void savePreInfo() {
        // On a validation failure the section stays editable; validPreInfoData has already
        // notified the parent. Unlike the other sections, outside dataSource "1" the update runs
        // without comparing to the snapshot. Both caches are then cleared, and sendFormAction
        // flushes the notifications and header changes queued on the parent view.
        if (validPreInfoData()) {
            setPerInfoDisEdit();
            IFormView formView = getView();
            String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
            // 不是投递工具返回进来的，实时保存
            if (!"1".equals(dataSource)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                // 保存数据库，同步到头表
                executeUpdateRsm(dataEntity);
                RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), getView());
            } else if ("1".equals(dataSource)) {
                // 两页UI进来，仅更新二级简历页面
                PreRsmService.refreshPreViewOfBasic(getView(), getModel());
            }
            IPageCache pageCache = getPageCache();
            pageCache.remove("preinfo_data_cache");
            pageCache.remove(formView.getEntityId());
            showSaveSuccessTips();
            formView.sendFormAction(getView().getParentView());
        }
    }

    //求职意向--保存求职意向
    private void saveJobIntentionInfo() {
        // There is no validation, and the section goes read-only before any write. Outside
        // dataSource "1", and only when a snapshot exists, the four values are compared as strings
        // and the update runs if any differs. With the snapshot missing nothing is written, yet
        // the success tip still shows.
        IFormView formView = getView();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        setJobIntentionDisEdit();
        IPageCache pageCache = formView.getPageCache();
        if (!"1".equals(dataSource)) { // 不是投递工具返回进来的
            String cacheJobIntentionInfoStr = pageCache.get("jobintentioninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheJobIntentionInfoStr)) {
                JSONObject jobIntentionInfoJson = JSON.parseObject(cacheJobIntentionInfoStr);
                // 2、更新到数据库
                String cacheExpcCity = jobIntentionInfoJson.getString("expccity");
                String cacheExpcFunction = jobIntentionInfoJson.getString("expcfunction");
                String cacheIsCompEmp = jobIntentionInfoJson.getString("iscompemp");
                String cacheAccPlaceChange = jobIntentionInfoJson.getString("accplacechange");

                DynamicObject dataEntity = getModel().getDataEntity();
                String expcCity = dataEntity.getString("expccity");
                String expcFunction = dataEntity.getString("expcfunction");
                String isCompEmp = dataEntity.getString("iscompemp");
                String accPlaceChange = dataEntity.getString("accplacechange");

                if (!Objects.equals(cacheExpcCity, expcCity) || !Objects.equals(cacheExpcFunction, expcFunction) || !Objects.equals(cacheIsCompEmp, isCompEmp)
                        || !Objects.equals(cacheAccPlaceChange, accPlaceChange)) {
                    executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), getView());
                }
            }
        }
        pageCache.remove("jobintentioninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(getView().getParentView());
    }

    //基本信息--base校验数据校验
    private boolean validPreInfoData() {
        // The checkAdminDivision check runs only when the mandatory-field check returns no
        // message, so at most one message reaches the parent. Any message makes the method return
        // false.
        DynamicObject dataEntity = getModel().getDataEntity();
        IFormView view = getView();
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            getView().getParentView().showTipNotification(tips);
            getView().sendFormAction(getView().getParentView());
            return false;
        }
        return true;
    }

    // 联系信息--校验基本数据
    public boolean validConInfoData() {
        // The same two-step pattern, using checkPhoneEmail and then validPhoneEmail. The first
        // non-empty message blocks the save.
        DynamicObject dataEntity = getModel().getDataEntity();
        IFormView view = getView();
        String tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            getView().getParentView().showTipNotification(tips);
            getView().sendFormAction(getView().getParentView());
            return false;
        }
        return true;
    }

    // 联系信息--保存
    private void saveConInfo() {
        // Example: with "phone" changed from the snapshot, the resume is updated and the parent
        // header refreshed. The parent model also gets the new phone and email, so the parent page
        // shows them. If neither field differs, no write happens.
        if (!validConInfoData()) {
            return;
        }
        setConInfoDisEdit();
        IFormView formView = getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        if (!"1".equals(dataSource)) { // 不是投递工具返回进来的，实时保存
            String cacheConInfoStr = pageCache.get("coninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheConInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
                // 2、更新到数据库
                String cachePhone = conInfoJson.getString("phone");
                String cacheEmail = conInfoJson.getString("email");
                DynamicObject dataEntity = getModel().getDataEntity();
                String phone = dataEntity.getString("phone");
                String email = dataEntity.getString("email");
                if (!Objects.equals(cachePhone, phone) || !Objects.equals(cacheEmail, email)) {
                    executeUpdateRsm(dataEntity);
                    IFormView parentView = formView.getParentView();
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), getView());
                    parentView.getModel().setValue("phone", phone);
                    parentView.getModel().setValue("email", email);
                }
            }
        }
        pageCache.remove("coninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(getView().getParentView());
    }

    //自我描述--保存
    private void saveSelfDesc() {
        // There is no validation. If selfevaluation equals its snapshot, the write is skipped but
        // the caches are still cleared and the success tip shown.
        setSelfDescDisEdit();
        IFormView formView = getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        if (!"1".equals(dataSource)) {
            String cacheSelfDesc = pageCache.get("selfdesc_data_cache");
            if (HRStringUtils.isNotEmpty(cacheSelfDesc)) {
                JSONObject selfDescJson = JSON.parseObject(cacheSelfDesc);
                // 2、更新到数据库
                String selfDescCache = selfDescJson.getString("selfevaluation");
                DynamicObject dataEntity = getModel().getDataEntity();
                String selfDesc = dataEntity.getString("selfevaluation");
                if (!Objects.equals(selfDescCache, selfDesc)) {
                    executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), getView());
                }
            }
        }
        pageCache.remove("selfdesc_data_cache");
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        getView().sendFormAction(getView().getParentView());
    }

    //展示保存成功的提示
    private void showSaveSuccessTips() {
        // The tip is raised on the parent view, and each caller then flushes it with
        // sendFormAction.
        getView().getParentView().showSuccessNotification(SrRsmKDString.saveSuccess());
    }

    // 关闭处理
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Turns off the framework's own change check. Only when key_checkchange_cache is "1"
        // (ADDNEW) is showDataChangeForm consulted; a true result cancels the close, and a Yes
        // then reaches handleConfirmCallBack's "tstpm_srrsm" case, which closes the view. In other
        // statuses the form closes without a prompt.
        event.setCheckDataChange(false);
        // 新增状态下检查数据是否有变化
        if ("1".equals(getPageCache().get("key_checkchange_cache"))) {
            // 关闭弹窗callid
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tstpm_srrsm", this);
            event.setCancel(RsmHelper.showDataChangeForm(getView(), null, confirmCallBackListener)); // 变更弹窗
        }
    }

    // 更新简历
    private void executeUpdateRsm(DynamicObject dataEntity) {
        // dataIsChanged must run before the cache is rewritten, because it receives the page cache
        // that still holds the earlier copy. After updateRsmInfo, the current model entity
        // replaces the copy afterBindData cached under the same key.
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);
        boolean isDiffUpdateStdRsm = RsmCommonHelper.dataIsChanged(getPageCache(), dataEntity);
        // 同步标准简历字段
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, getPageCache());
        DynamicObject rsmEntity = getModel().getDataEntity();
        ResumeUtilsHelper.serialize(getPageCache(),

                RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }
}
