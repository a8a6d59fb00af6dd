/*
 * Drives a resume "complete" form: it fills the model from a passed resume or a stored one, lets
 * the user edit four header panels one at a time, and adds work, project, education, work-relation
 * and language entries through modal child forms. The custom parameter dataSource is the main
 * switch. When it is "1", saves and child-form callbacks skip writing the resume and refresh a
 * preview instead. Otherwise each change is written through RsmCommonHelper and the parent
 * application-file header is refreshed. The page cache holds a snapshot of the whole resume and a
 * snapshot of each panel while it is being edited. Save compares against these snapshots, and
 * cancel or save removes them.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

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
 * Form plugin for the resume edit page. Its panel keys, cache keys and callback ids are plain
 * strings, so each one must match the form layout and the other methods that share it.
 */
public class RsmCompleteEdit  extends HRDataBaseEdit {

    /**
     * 教育经历面板
     */
    private static final String KEY_ADDEDUEXPFLEX = "flexpanelap";
    /**
     * 工作经历面板
     */
    private static final String KEY_ADDWORKEXPFLEX = "flexpanelap1";
    /**
     * 工作业绩面板
     */
    private static final String KEY_ADDPRJEXPFLEX = "flexpanelap11";
    /**
     * 工作关系控件
     */
    private static final String KEY_ADDWORKRELAFLEX = "addworkrrelaflexpanelap";
    /**
     * 语言能力
     */
    private static final String KEY_ADDLANGABLFLEX = "addlangablflexpanelap";

    /**
     * 表单打开前
     *
     * @param event 表单打开前事件参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        // 修改 【完善简历】标题
        String caption = SrRsmKDString.addRsmTitle();
        // The caption is replaced for every status. Only ADDNEW also gets dataSource "1". For
        // other statuses dataSource comes from whoever opened the form, if anything.
        FormShowParameter showParameter = event.getFormShowParameter();
        showParameter.setCaption(caption);
        // Compares the status as int values, so this branch is taken only for
        // OperationStatus.ADDNEW.
        if (showParameter.getStatusValue() == OperationStatus.ADDNEW.getValue()) {
            showParameter.setCustomParam("dataSource", "1");
        }
    }

    /**
     * 绑定数据前，隐藏指定字段
     *
     * @param event the Object
     */
    @Override
    public void beforeBindData(EventObject event) {
        // Sets the page mode before binding. ADDNEW shows the simple layout and the apply-info
        // panel. EDIT and VIEW show the full layout. EDIT locks the four header panels, and VIEW
        // also hides their edit, cancel and save buttons and the add-entry panels.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        int status = showParameter.getStatusValue();
        IPageCache pageCache = getPageCache();
        if (status == OperationStatus.ADDNEW.getValue()) {
            // A value of "1" makes beforeClosed ask about unsaved changes. Only ADDNEW sets it, so
            // edited or viewed resumes close without that prompt.
            pageCache.put("key_checkchange_cache", "1");
            RsmCommonHelper.showSimpleRsm(this.getView(), true);
            this.getView().setVisible(true, "panel_applyinfo");
        } else {
            pageCache.put("key_checkchange_cache", "0");
            RsmCommonHelper.showSimpleRsm(this.getView(), false);
            this.getView().setVisible(false, "panel_applyinfo");
            // In EDIT every header panel starts read-only with only its edit button shown. The
            // toolbar handlers then unlock one panel at a time.
            if (status == OperationStatus.EDIT.getValue()) {
                //设置基本信息 不可编辑
                this.setPerInfoDisEdit();
                //设置联系信息不可编辑
                this.setConInfoDisEdit();
                //设置求职意向不可编辑
                this.setJobIntentionDisEdit();
                //设置自我评价不可编辑
                this.setSelfDescDisEdit();
            } else if (status == OperationStatus.VIEW.getValue()) {
                // 编辑、取消、保存按钮
                this.getView().setVisible(false, "bar_peredit", "bar_percancel", "bar_persave", "bar_concancel",
                        "bar_conedit", "bar_consave", "bar_selfedit", "bar_selfsave", "bar_selfcancel",
                        KEY_ADDEDUEXPFLEX, KEY_ADDWORKEXPFLEX, KEY_ADDPRJEXPFLEX, KEY_ADDWORKRELAFLEX,
                        KEY_ADDLANGABLFLEX, "bar_jobintentionedit", "bar_jobintentioncancel", "bar_jobintentionsave");
            }
        }
        // Called for every status after the visibility setup, but it only acts when dataSource is
        // "1" and a resume parameter is present.
        paramResume(showParameter, pageCache);
    }

    /**
     * 根据传入的简历参数填充页面数据并缓存各经历
     */
    private void paramResume(FormShowParameter showParameter, IPageCache pageCache) {
        // 处理带有参数的情况
        String resume = (String) showParameter.getCustomParam("resume");
        // For ADDNEW this holds the "1" set in preOpenForm. For other statuses it is whatever
        // value the opener passed, possibly null.
        String dataSource = (String) showParameter.getCustomParam("dataSource");
        if ("1".equals(dataSource) && HRStringUtils.isNotEmpty(resume)) {
            // The parameter is a Base64-serialized AppResumeBo. The copy made by copyResumeBo is
            // what gets used below, not the deserialized instance.
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);
            DynamicObject rsm = resumeBo.getRsm();
            // 处理rsm
            IDataModel model = this.getModel();
            // 第一次赋值
            DataEntityPropertyCollection depc = rsm.getDataEntityType().getProperties();
            // Copies every property of the passed resume header into this form's model by name.
            // This relies on each property name of the passed object also existing in the model.
            for (IDataEntityProperty idep : depc) {
                String propName = idep.getName();
                model.setValue(propName, rsm.get(propName));
            }
            //缓存工作关系
            List<DynamicObject> workRelaList = resumeBo.getEntry("tstpm_srrsmworkrela");
            // Each entry list is cached under its entry entity name. The same string is used as
            // the child form's page key and as the close-callback action id in click and
            // closedCallBack.
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkrela", workRelaList);
            //缓存教育经历
            List<DynamicObject> eduExpList = resumeBo.getEntry("tstpm_srrsmeduexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmeduexp", eduExpList);
            //缓存语言专业能力
            List<DynamicObject> langAblExpList = resumeBo.getEntry("tstpm_srrsmlangabl");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmlangabl", langAblExpList);
            //缓存工作经历
            List<DynamicObject> workExpList = resumeBo.getEntry("tstpm_srrsmworkexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkexp", workExpList);
            //缓存专业项目经验
            List<DynamicObject> prjExpList = resumeBo.getEntry("tstpm_srrsmprjexp");
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmprjexp", prjExpList);
        }
    }

    /**
     * 绑定数据后，设置面板折叠、加载经历列表、显示工作年限并缓存简历数据
     *
     * @param event the Object
     */
    @Override
    public void afterBindData(EventObject event) {
        // 设置各面板的折叠属性
        PageUtils.setFlexCollapsible(ImmutableList.of("panel_perinfo", "advpanel_wordexp", "advpanel_prjexp",
                "advpanel_eduexp", "advpanel_langexp", "panel_jobintention", "panel_contactinfo",
                "advpanel_workrelaexp", "panel_selfdesc"), false, this.getView());
        // 重新加载经历列表
        RsmHelper.reloadExpList(this.getView());
        // 处理工作年限
        IDataModel model = this.getModel();
        // The stored workingyears integer is passed to setShowWorkYears as a month count, which
        // that helper turns into the displayed work years.
        int workMonths = model.getDataEntity().getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, getView());
        // 缓存简历数据
        DynamicObject rsmEntity = getModel().getDataEntity();
        // Full-resume snapshot in the page cache, keyed by getCacheEntityKey. executeUpdateRsm
        // compares against it through dataIsChanged and rewrites it after each update.
        ResumeUtilsHelper.serialize(getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

    /**
     * 切换采集方式
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        // Only the collection-mode checkbox is handled here. Changes to any other field are
        // ignored.
        String propName = event.getProperty().getName();
        if ("completemodeck".equals(propName)) {
            // Reads the first entry of the change set. A new value of TRUE switches to the full
            // layout and reloads the entry lists. FALSE or null returns to the simple layout
            // without reloading.
            if (Boolean.TRUE.equals(event.getChangeSet()[0].getNewValue())) {
                RsmCommonHelper.showSimpleRsm(this.getView(), false);
                RsmHelper.reloadExpList(this.getView());
            } else {
                RsmCommonHelper.showSimpleRsm(this.getView(), true);
            }
        }
    }

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject event) {
        // 工作、项目、教育、工作关系、语言专业能力控件点击事件
        this.addClickListeners("btn_addeduexp", "btn_addworkexp", "btn_addprjexp", "position",
                "btn_addworkrelaexp", "btn_addlangexp");
        //基本信息/联系信息/求职意向/自我评价 编辑、取消、保存按钮
        this.addItemClickListeners("bar_per", "bar_con", "bar_jobintention", "bar_self");
    }

    /**
     * 工具栏编辑、取消、保存按钮点击事件
     *
     * @param event ItemClickEvent
     */
    public void itemClick(ItemClickEvent event) {
        // Toolbar item keys have the form bar_ + panel + action. The basic-info panel is handled
        // here, and every other key is delegated to handleItemClick.
        String key = event.getItemKey();
        switch (key) {
            case "bar_peredit":
                //基本信息编辑
                this.setPerInfoEdit();
                break;
            case "bar_percancel":
                // 基本信息取消
                this.checkInfoChange("panel_per");
                break;
            case "bar_persave":
                // 保存基本信息
                this.savePreInfo();
                break;
            default:
                //联系信息、求职意向、自我评价
                this.handleItemClick(key);
                break;
        }
    }

    /**
     * Maps edit to the panel's unlock method, cancel to checkInfoChange with that panel's id, and
     * save to the panel's save method. Unknown keys fall to default and do nothing.
     */
    private void handleItemClick(String key) {
        switch (key) {
            case "bar_conedit":
                //联系信息编辑
                this.setConInfoEdit();
                break;
            case "bar_concancel":
                // 联系信息取消
                this.checkInfoChange("panel_contact");
                break;
            case "bar_consave":
                // 保存联系信息
                this.saveConInfo();
                break;
            case "bar_jobintentionedit":
                //求职意向编辑
                this.setJobIntentionEdit();
                break;
            case "bar_jobintentioncancel":
                // 取消求职意向
                this.checkInfoChange("panel_jobintention");
                break;
            case "bar_jobintentionsave":
                //保存求职意向
                this.saveJobIntentionInfo();
                break;
            case "bar_selfedit":
                // 自我评价编辑
                this.setSelfDescEdit();
                break;
            case "bar_selfcancel":
                // 自我评价取消
                this.checkInfoChange("panel_selfdesc");
                break;
            case "bar_selfsave":
                // 保存自我评价
                this.saveSelfDesc();
                break;
            default:
                break;
        }
    }

    /**
     * 添加工作、项目、教育、工作关系、语言专业能力，选择职位
     *
     * @param event EventObject
     */
    @Override
    public void click(EventObject event) {
        String key = ((Control) event.getSource()).getKey();
        // Each add button opens its entry form with a null pk, so the child always starts a new
        // record. The page key doubles as the callback action id routed in closedCallBack.
        switch (key) {
            case "btn_addworkrelaexp":
                // 增加工作关系
                this.showBaseForm("tstpm_srrsmworkrela", null, SrRsmKDString.workRelaExp());
                break;
            case "btn_addeduexp":
                // 增加教育经历
                this.showBaseForm("tstpm_srrsmeduexp", null, SrRsmKDString.eduExp());
                break;
            case "btn_addlangexp":
                // 增加语言专业能力
                this.showBaseForm("tstpm_srrsmlangabl", null, SrRsmKDString.langAblExp());
                break;
            case "btn_addworkexp":
                this.showBaseForm("tstpm_srrsmworkexp", null, SrRsmKDString.workExp());
                break;
            case "btn_addprjexp":
                this.showBaseForm("tstpm_srrsmprjexp", null, SrRsmKDString.prjExp());
                break;
            case "position":
                // The position picker uses its own action id, tssrm_position_add, which
                // closedCallBack hands to RsmService.selectedPositionClosedCallBack.
                RsmService.openPositionF7Click(getView(), new CloseCallBack(this, "tssrm_position_add"));
                break;
            default:
                break;
        }
    }

    /**
     * closed callback
     *
     * @param closedCallBackEvent the closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 处理各经历及职位选择的回调
        if (closedCallBackEvent.getReturnData() == null) {
            // A child form closed without return data changes nothing: no entry save, no view
            // reload and no outTransaction call.
            return;
        }
        String dataSource = (String) getView().getFormShowParameter().getCustomParam("dataSource");
        String actionId = closedCallBackEvent.getActionId();
        // The action id is the page key given to CloseCallBack in showBaseForm or click, so each
        // case matches exactly one add button.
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
                RsmService.selectedPositionClosedCallBack(this.getView(), closedCallBackEvent.getReturnData());
                break;
            default:
                break;
        }
        // Runs for every non-null callback, unknown action ids included, unless dataSource is "1".
        // It calls outTransaction with the resume id and TRUE, then refreshes the parent header.
        if(!"1".equals(dataSource)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            RsmCommonHelper.outTransaction(dataEntity.getLong("id"), Boolean.TRUE);
            refreshAppFile();
        }
    }

    /**
     * 刷新申请 view 的头像部分
     */
    private void refreshAppFile() {
        // Only a parent whose entity id starts with tssrm_appfile_view gets its header refreshed.
        // The resume is re-read by id through RsmHelper.findOne rather than taken from this model.
        IFormView view = this.getView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if (tssrmAppfileView) {
            DynamicObject rsmDy = RsmHelper.findOne(this.getModel().getDataEntity().getLong("id"));
            RsmService.refreshAppFileHeader(rsmDy, view, this.getView());
        }
    }

    /**
     * 处理工作关系
     */
    private void handleRCloseCallBackRsmWorkRelation(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 处理rsm
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        // getLong returns a boxed Long. Entries are saved only when the id is non-null, non-zero
        // and dataSource is not "1".
        Long rsmId = dataEntity.getLong("id");
        // 更新
        if (rsmId != null && rsmId != 0 && !"1".equals(dataSource)) {
            // 更新工作关系
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                // The single returned entry is passed to getAllExpSortList together with the
                // resume id and entity name. The helper's sorted list, not the raw entry, is what
                // gets saved.
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmworkrela");
                RsmWorkRelHelper.saveRsmWorkRelation(sortResults, rsmId, getPageCache());
            }
        }
        // The panel is rebuilt in both modes and for any rsmId, including 0 on a new form.
        RsmHelper.reloadRsmExpView("tstpm_srrsmworkrela", "flexpanelcontent_workrela", rsmId, this.getView());
    }

    /**
     * 处理教育经历
     */
    private void handleRCloseCallBackRsmEduExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 处理rsm
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Long rsmId = dataEntity.getLong("id");

        // 更新
        if (rsmId != null && rsmId != 0 && !"1".equals(dataSource)) {
            // 更新教育经历
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmeduexp");
                RsmEduExpHelper.saveRsmEduExp(sortResults, rsmId, getPageCache());
            }
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmeduexp", "flexpanelcontent_eduexp", rsmId, this.getView());
        // In dataSource "1" mode, education and work entries also refresh the preview. Language,
        // work-relation and project entries only reload their panel.
        if ("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfEdu(this.getView(), this.getModel());
        }
    }

    /**
     * 处理语言专业能力
     */
    private void handleRCloseCallBackRsmLangAbl(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 处理rsm
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Long rsmId = dataEntity.getLong("id");

        // 更新
        if (rsmId != null && rsmId != 0 && !"1".equals(dataSource)) {
            // 更新语言专业能力
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData instanceof DynamicObject) {
                // A blank certificate score is stored as BigDecimal.ZERO before sorting and
                // saving. For example, an entry returned with no score is saved with score 0.
                Object langCertScore = ((DynamicObject) returnData).get("langcertscore");
                if (HRObjectUtils.isEmpty(langCertScore)) {
                    ((DynamicObject) returnData).set("langcertscore", BigDecimal.ZERO);
                }
                List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) returnData), "tstpm_srrsmlangabl");
                RsmLangAblHelper.saveRsmLangAbl(sortResults, rsmId, getPageCache());
            }
        }

        RsmHelper.reloadRsmExpView("tstpm_srrsmlangabl", "flexpanelcontent_langexp", rsmId, this.getView());
    }

    /**
     * 处理工作经历
     */
    private void handleCloseCallBackRsmWordExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 获取rsm
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if (rsmId != null && rsmId != 0 && !"1".equals(dataSource)) {
            // The return data is cast to DynamicObject directly. closedCallBack has already
            // returned for null data before reaching here.
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tstpm_srrsmworkexp");
            RsmWorkExpHelper.saveRsmWorkExp(sortResults, rsmId, getPageCache());
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmworkexp", "flexpanelcontent_workexp", rsmId, this.getView());
        if ("1".equals(dataSource)) {
            PreRsmService.refreshPreViewOfWork(this.getView(), this.getModel());
        }
    }

    /**
     * 处理专业项目经验
     */
    private void handleCLoseCallBackRsmPrjExp(ClosedCallBackEvent closedCallBackEvent, String dataSource) {
        // 获取rsm
        Long rsmId = this.getModel().getDataEntity().getLong("id");
        if (rsmId != null && rsmId != 0 && !"1".equals(dataSource)) {
            // 处理专业项目经验
            List<DynamicObject> sortResults = RsmCommonHelper.getAllExpSortList(rsmId, Collections.singletonList((DynamicObject) closedCallBackEvent.getReturnData()), "tstpm_srrsmprjexp");
            RsmPrjExpHelper.saveRsmPrjExp(sortResults, rsmId, getPageCache());
        }
        RsmHelper.reloadRsmExpView("tstpm_srrsmprjexp", "flexpanelcontent_prjexp", rsmId, this.getView());
    }

    /**
     * 弹框
     */
    private void showBaseForm(String pageKey, Long pkId, String caption) {
        // 判断当前简历是否可以编辑
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            // Nothing opens when appFileValidCanEdit returns false. This is the same gate the
            // panel edit buttons use.
            BaseShowParameter showParameter = FormShowHelper.createBaseFormShowParameter(pageKey, null, ShowType.Modal, null);
            showParameter.setCloseCallBack(new CloseCallBack(this, pageKey));
            Object rsmId = this.getModel().getDataEntity().get("id");
            // The resume id is sent as a string. A missing id becomes "0" through
            // Objects.toString, and a stored id like 1001 becomes "1001".
            showParameter.setCustomParam("rsm_id", Objects.toString(rsmId, "0"));
            showParameter.setStatus(OperationStatus.ADDNEW);
            // 传递数据标志
            showParameter.setCustomParam("dataSource", this.getView().getFormShowParameter().getCustomParam("dataSource"));
            if (HRStringUtils.isNotEmpty(caption)) {
                showParameter.setCaption(caption);
            }
            // Every caller in this class passes null, so the child opens in ADDNEW without a pk.
            if (pkId != null) {
                showParameter.setPkId(pkId);
            }
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 设置基本信息可编辑
     */
    private void setPerInfoEdit() {
        // Swaps the edit button for cancel and save, enables the basic-info fields, and then
        // snapshots their current values for a later cancel or comparison.
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(false, "bar_peredit");
            this.getView().setVisible(true, "bar_percancel", "bar_persave");
            // 设置基本信息字段可编辑
            this.getView().setEnable(true, RsmConstants.KEY_PREINFO_FIELDS);
            // 缓存数据
            this.cachePreInfo();
        }
    }

    /**
     * 设置联系信息可编辑
     */
    private void setConInfoEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(false, "bar_conedit");
            this.getView().setVisible(true, "bar_concancel", "bar_consave");
            // 设置手机、邮箱可编辑
            this.getView().setEnable(true, "phone", "email");
            // 缓存数据
            this.cacheConInfo();
        }
    }

    /**
     * 设置求职意向可编辑
     */
    private void setJobIntentionEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(false, "bar_jobintentionedit");
            this.getView().setVisible(true, "bar_jobintentioncancel", "bar_jobintentionsave");
            this.getView().setEnable(true, "expccity", "expcfunction", "iscompemp", "accplacechange");
            // 缓存数据
            this.cacheJobIntentionInfo();
        }
    }

    /**
     * 设置自我评价可编辑
     */
    private void setSelfDescEdit() {
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            this.getView().setVisible(false, "bar_selfedit");
            this.getView().setVisible(true, "bar_selfcancel", "bar_selfsave");
            // 设置自我评价可编辑
            this.getView().setEnable(true, "selfevaluation");
            // 缓存数据
            this.cacheSelfDescInfo();
        }
    }

    /**
     * 设置基本信息不可编辑
     */
    private void setPerInfoDisEdit() {
        // Shared by the initial EDIT setup, cancel, confirmed reset and save. It restores the edit
        // button and locks the fields.
        this.getView().setVisible(true, "bar_peredit");
        this.getView().setVisible(false, "bar_percancel", "bar_persave");
        this.getView().setEnable(false, RsmConstants.KEY_PREINFO_FIELDS);
    }

    /**
     * 设置联系信息不可编辑
     */
    private void setConInfoDisEdit() {
        this.getView().setVisible(true, "bar_conedit");
        this.getView().setVisible(false, "bar_concancel", "bar_consave");
        this.getView().setEnable(false, "phone", "email");
    }

    /**
     * 设置求职意向不可编辑
     */
    private void setJobIntentionDisEdit() {
        this.getView().setVisible(true, "bar_jobintentionedit");
        this.getView().setVisible(false, "bar_jobintentioncancel", "bar_jobintentionsave");
        this.getView().setEnable(false, "expccity", "expcfunction", "iscompemp", "accplacechange");
    }

    /**
     * 设置自我评价不可编辑
     */
    private void setSelfDescDisEdit() {
        this.getView().setVisible(true, "bar_selfedit");
        this.getView().setVisible(false, "bar_selfcancel", "bar_selfsave");
        this.getView().setEnable(false, "selfevaluation");
    }

    /**
     * 缓存基本信息
     */
    private void cachePreInfo() {
        // The snapshot is kept JSON-friendly. Dates become formatted strings, base-data objects
        // are reduced to their id, and all other values are stored as they are.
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
        // Stored under preinfo_data_cache. Cancel, confirmed reset and save remove it.
        this.getView().getPageCache().put("preinfo_data_cache", preInfoJson.toJSONString());
    }

    /**
     * 缓存联系信息
     */
    private void cacheConInfo() {
        IDataModel model = this.getModel();
        JSONObject conInfoJson = new JSONObject();
        conInfoJson.put("phone", model.getValue("phone"));
        conInfoJson.put("email", model.getValue("email"));
        // Phone and email snapshot that saveConInfo compares with the current values to decide
        // whether to update.
        this.getView().getPageCache().put("coninfo_data_cache", conInfoJson.toJSONString());
    }

    /**
     * 缓存求职意向信息
     */
    private void cacheJobIntentionInfo() {
        IDataModel model = this.getModel();
        JSONObject jobIntentionInfoJson = new JSONObject();
        Object expcCity = model.getValue("expccity");
        // An empty base-data value leaves its key out, so saveJobIntentionInfo reads null for it
        // from the snapshot.
        if(!HRObjectUtils.isEmpty(expcCity)) {
            jobIntentionInfoJson.put("expccity", ((DynamicObject) expcCity).get("id"));
        }
        Object expcFunction = model.getValue("expcfunction");
        if(!HRObjectUtils.isEmpty(expcFunction)) {
            jobIntentionInfoJson.put("expcfunction", ((DynamicObject) expcFunction).get("id"));
        }
        jobIntentionInfoJson.put("iscompemp", model.getValue("iscompemp"));
        jobIntentionInfoJson.put("accplacechange", model.getValue("accplacechange"));
        // The two base-data fields are cached as ids, and the two remaining fields as their raw
        // model values.
        this.getView().getPageCache().put("jobintentioninfo_data_cache", jobIntentionInfoJson.toJSONString());
    }

    /**
     * 缓存自我评价信息
     */
    private void cacheSelfDescInfo() {
        IDataModel model = this.getModel();
        JSONObject selfDescJson = new JSONObject();
        selfDescJson.put("selfevaluation", model.getValue("selfevaluation"));
        // Single-field snapshot that saveSelfDesc compares against to decide whether to write.
        this.getView().getPageCache().put("selfdesc_data_cache", selfDescJson.toJSONString());
    }

    /**
     * 点击取消按钮时，检查数据是否变更
     */
    private void checkInfoChange(String key) {
        // The form's entity id is also a page-cache key, and it is removed whenever a panel edit
        // ends.
        String entityName = this.getView().getEntityId();
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(key, this);
        // When showDataChangeForm returns false, the panel is locked and its snapshot is dropped
        // right away. When it returns true, the listener carries the panel key to confirmCallBack,
        // which does the reset.
        if (!RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener)) {
            // Any key other than the first three falls into the self-description branch.
            if (key.equals("panel_per")) {
                // 设置基本信息不可编辑
                this.setPerInfoDisEdit();
                this.getPageCache().remove("preinfo_data_cache");
            } else if (key.equals("panel_contact")) {
                // 设置联系信息不可编辑
                this.setConInfoDisEdit();
                this.getPageCache().remove("coninfo_data_cache");
            } else
                if(key.equals("panel_jobintention")) {
                    //设置求职意向不可编辑
                    this.setJobIntentionDisEdit();
                    this.getPageCache().remove("jobintentioninfo_data_cache");
                } else {
                    //设置自我评价不可编辑
                    this.setSelfDescDisEdit();
                    this.getPageCache().remove("selfdesc_data_cache");
                }
                //移除当前的数据缓存
            this.getPageCache().remove(entityName);
        }
    }

    /**
     * 确认弹出框
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer acts. Any other answer leaves the panel in edit mode, or the form
        // open, with its caches intact.
        String entityName = this.getView().getEntityId();
        // 是关闭表单还是取消编辑数据
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            this.handleConfirmCallBack(messageBoxClosedEvent, entityName);
            // Removed after every Yes, whichever callback id was handled.
            this.getPageCache().remove(entityName);
        }
    }

    /**
     * 处理确认弹框回调
     */
    private void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, String entityName) {
        // Callback ids are the four panel keys from checkInfoChange and tstpm_srrsm from
        // beforeClosed.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "panel_per":
                // 还原基本信息并设置基本信息不可编辑
                RsmService.resetPreInfo(this.getView());
                this.setPerInfoDisEdit();
                break;
            case "panel_contact":
                // 还原联系信息并设置联系方式不可编辑
                RsmService.resetConInfo(this.getView());
                this.setConInfoDisEdit();
                break;
            case "panel_jobintention":
                // 还原求职意向并设置求职意向不可编辑
                RsmService.resetJobIntention(this.getView());
                this.setJobIntentionDisEdit();
                break;
            case "panel_selfdesc":
                // 还原自我评价并设置自我评价不可编辑
                RsmService.resetSelfDesc(this.getView());
                this.setSelfDescDisEdit();
                break;
            // The close confirmation from beforeClosed: it clears the entity cache and closes this
            // view.
            case "tstpm_srrsm":
                this.getPageCache().remove(entityName);
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 保存基本信息
     */
    private void savePreInfo() {
        // Failed validation returns early, so the panel stays editable and its snapshot is kept.
        if(validPreInfoData()) {
            this.setPerInfoDisEdit();
            IFormView formView = this.getView();
            String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
            // Stored resumes are updated and the parent header is refreshed. In dataSource "1"
            // mode only the basic-info preview is refreshed.
            if (!"1".equals(dataSource)) {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                executeUpdateRsm(dataEntity);
                RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
            } else if ("1".equals(dataSource)) {
                PreRsmService.refreshPreViewOfBasic(this.getView(), this.getModel());
            }

            IPageCache pageCache = this.getPageCache();
            // Cleanup runs the same way in both modes. It drops the panel snapshot and the
            // entity-id cache, shows a tip on the parent and pushes the parent's pending actions.
            pageCache.remove("preinfo_data_cache");
            pageCache.remove(formView.getEntityId());
            this.showSaveSuccessTips();
            // The tip and any header change live on the parent view, so its actions are sent from
            // this view.
            formView.sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 保存求职意向信息
     */
    private void saveJobIntentionInfo() {
        // No validation here. The panel is locked before the comparison and the update.
        IFormView formView = this.getView();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        this.setJobIntentionDisEdit();
        IPageCache pageCache = formView.getPageCache();
        // 获取缓存的内容
        // dataSource 为 1时不更新简历
        if(!"1".equals(dataSource)) {
            // The resume is updated only when a snapshot exists and at least one of the four
            // fields differs as a string. For example, iscompemp changing from true to false is
            // enough to trigger the update.
            String cacheJobIntentionInfoStr = pageCache.get("jobintentioninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheJobIntentionInfoStr)) {
                JSONObject jobIntentionInfoJson = JSON.parseObject(cacheJobIntentionInfoStr);
                String cacheExpcCity = jobIntentionInfoJson.getString("expccity");
                String cacheExpcFunction = jobIntentionInfoJson.getString("expcfunction");
                String cacheIsCompEmp = jobIntentionInfoJson.getString("iscompemp");
                String cacheAccPlaceChange = jobIntentionInfoJson.getString("accplacechange");
                // 当前的内容
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String expcCity = dataEntity.getString("expccity");
                String expcFunction = dataEntity.getString("expcfunction");
                String isCompEmp =  dataEntity.getString("iscompemp");
                String accPlaceChange = dataEntity.getString("accplacechange");
                if (!Objects.equals(cacheExpcCity, expcCity)||!Objects.equals(cacheExpcFunction, expcFunction) || !Objects.equals(cacheIsCompEmp, isCompEmp)
                        || !Objects.equals(cacheAccPlaceChange, accPlaceChange)) {
                    this.executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }
        // Cleanup runs even when nothing changed or no snapshot was found.
        pageCache.remove("jobintentioninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        this.showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * 校验基本信息
     *
     * @return boolean
     */
    private boolean validPreInfoData() {
        // The administrative-division check runs only when the mandatory check returned no tip.
        // The first non-empty tip is shown on the parent view.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            // 提示信息展示
            this.getView().getParentView().showTipNotification(tips);
            // Pushes the parent's tip to the client. A false result makes the caller skip saving.
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    /**
     * 校验联系方式
     *
     * @return boolean
     */
    public boolean validConInfoData() {
        // Same pattern as validPreInfoData: the phone and email format check comes first, then
        // validPhoneEmail runs only when the first check passed.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        String tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            // 提示信息展示
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    /**
     * 保存手机、邮箱
     */
    private void saveConInfo() {
        // Invalid contact data returns before the lock, so the panel stays editable with its
        // snapshot.
        if(!this.validConInfoData()) {
            return;
        }
        this.setConInfoDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        if(!"1".equals(dataSource)) {
            // 获取缓存的内容
            String cacheConInfoStr = pageCache.get("coninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheConInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
                String cachePhone = conInfoJson.getString("phone");
                String cacheEmail = conInfoJson.getString("email");
                // 当前的内容
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String phone = dataEntity.getString("phone");
                String email = dataEntity.getString("email");
                // The resume is written only when phone or email differs from the snapshot taken
                // when edit was pressed.
                if (!Objects.equals(cachePhone, phone) || !Objects.equals(cacheEmail, email)) {
                    this.executeUpdateRsm(dataEntity);
                    IFormView parentView = formView.getParentView();
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                    // The new phone and email are also copied into the parent view's model after
                    // the header refresh.
                    parentView.getModel().setValue("phone", phone);
                    parentView.getModel().setValue("email", email);
                }
            }
        }
        pageCache.remove("coninfo_data_cache");
        pageCache.remove(formView.getEntityId());
        this.showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * 保存自我介绍
     */
    private void saveSelfDesc() {
        // Self-description has no validation step. The panel is locked first, and the resume is
        // written only when the text differs from the snapshot.
        this.setSelfDescDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        if(!"1".equals(dataSource)) {
            // 获取缓存的内容
            String cacheSelfDesc = pageCache.get("selfdesc_data_cache");
            if (HRStringUtils.isNotEmpty(cacheSelfDesc)) {
                JSONObject selfDescJson = JSON.parseObject(cacheSelfDesc);
                String selfDescCache = selfDescJson.getString("selfevaluation");
                // 当前的内容
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String selfDesc = dataEntity.getString("selfevaluation");
                // Objects.equals treats two nulls as equal, so clearing a text that was already
                // empty triggers no update.
                if (!Objects.equals(selfDescCache, selfDesc)) {
                    this.executeUpdateRsm(dataEntity);
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                }
            }
        }
        pageCache.remove("selfdesc_data_cache");
        pageCache.remove(formView.getEntityId());
        this.showSaveSuccessTips();
        this.getView().sendFormAction(this.getView().getParentView());
    }

    /**
     * 展示保存成功 提示信息
     */
    private void showSaveSuccessTips() {
        // 设置提示信息
        this.getView().getParentView().showSuccessNotification(SrRsmKDString.saveSuccess());
    }

    /**
     * 表单关闭之前
     *
     * @param event BeforeClosedEvent
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Turns off the framework's own change check. Only forms marked with key_checkchange_cache
        // "1" ask through RsmHelper.
        event.setCheckDataChange(false);
        if("1".equals(this.getPageCache().get("key_checkchange_cache"))) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tstpm_srrsm", this);
            // When the change form is shown, closing is cancelled. A Yes answer later arrives with
            // callback id tstpm_srrsm, which handleConfirmCallBack uses to close the view.
            event.setCancel(RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener));
        }
    }

    /**
     * 更新简历
     *
     * @param dataEntity dataEntity
     */
    private void executeUpdateRsm(DynamicObject dataEntity) {
        // dataIsChanged must run before the snapshot is rewritten below, because it compares the
        // entity with the snapshot cached in afterBindData or by the previous update.
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);
        boolean isDiffUpdateStdRsm = RsmCommonHelper.dataIsChanged(this.getPageCache(), dataEntity);
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, getPageCache());
        // Re-snapshots the model after the update, so the next comparison starts from the values
        // just written.
        DynamicObject rsmEntity = getModel().getDataEntity();
        ResumeUtilsHelper.serialize(getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

}
