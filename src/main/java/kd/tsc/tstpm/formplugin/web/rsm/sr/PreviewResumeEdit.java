/*
 * Hosts a resume preview and edit page whose resume tab is a child form (tstpm_srrsm) filled from
 * a Base64-serialized resume kept in the parent page's cache under the key passed as
 * "pagecacheid". Binding embeds that child form and an original-resume form in tabs, and caches
 * the child's page id so later steps can find it. Delete and exit each go through a confirm dialog
 * whose callback id routes to deleteResume or exitOperation. On exit, the child's resume and its
 * education, work and project entries are written back into the parent's cached resume. The row
 * index and cache key are then returned to the parent with a btnsign naming the button that closed
 * the page.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tstpm.common.enums.MainPageTypeEnum;

/**
 * 简历编辑、查看页面
 */
public class PreviewResumeEdit extends HRDataBaseEdit {

    /**
     * Page-cache key for the page id of the embedded resume form: loadResumeTabap writes it, and
     * checkResumeDataChange and exitOperation read it to reach that child view.
     */
    private final static String KEY_CACHE_PAGE_ID = "add_resume_pageId";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);

        IFormView formView = this.getView();
        Button delBtn = formView.getControl("btn_delete");
        delBtn.addClickListener(this);

        Button exitBtn = formView.getControl("btn_exit");
        exitBtn.addClickListener(this);
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Control source = (Control) event.getSource();
        switch (source.getKey()) {
            case "btn_delete":
                // The callback id "btn_delete" is what confirmCallBack switches on, so the two
                // strings must stay equal.
                this.getView().showConfirm(SrRsmKDString.preDelRsmTips(), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("btn_delete"));
                break;
            case "btn_exit":
                this.checkResumeDataChange();
                break;
            default:
                break;
        }
    }

    /**
     * 退出时，若简历数据有变动则需要提示，
     * 其他情况不提示
     */
    private void checkResumeDataChange() {
        String rsmViewPageId = this.getPageCache().get(KEY_CACHE_PAGE_ID);
        IFormView rsmView = this.getView().getView(rsmViewPageId);
        // When no child view is found under the cached id, the exit click does nothing.
        if (null != rsmView) {
            ConfirmCallBackListener confirmCallBackListener
                    = new ConfirmCallBackListener("btn_exit", this);
            // 1) 有弹框提示，则确认后退出
            // 2) 无数据差异，则直接退出
            if (!RsmHelper.showDataChangeForm(rsmView, this.getView(), confirmCallBackListener)) {
                this.exitOperation();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes result acts; any other answer leaves the page open and unchanged.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            switch (callBackId) {
                case "btn_delete":
                    this.deleteResume();
                    break;
                case "btn_exit":
                    this.exitOperation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除过程
     */
    private void deleteResume() {
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        // The opener must supply all three params, since each is converted with toString before
        // anything is returned.
        String pageCacheId = showParameter.getCustomParams().get("pagecacheid").toString();
        String rowIndex = showParameter.getCustomParams().get("rowIndex").toString();
        String resumeStoAdd = showParameter.getCustomParams().get("resumestoadd").toString();

        //将修改的数据返回父页面并关闭此页面
        Map<String, Object> returnData = new HashMap<>(4);
        returnData.put("resumestoadd", resumeStoAdd);
        returnData.put("rowIndex", rowIndex);
        returnData.put("pagecacheid", pageCacheId);
        // btnsign separates this deletion return from the exit return, which sends "btn_exit"
        // instead and carries no resumestoadd.
        returnData.put("btnsign", "btn_delete");

        view.returnDataToParent(returnData);
        view.close();
    }

    @Override
    public void afterBindData(EventObject event) {
        IFormView view = this.getView();
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        // Tabs load only when the page was opened with custom params; without them no child form
        // is shown and no child page id is cached.
        if (requestData != null && requestData.size() != 0) {
            Tab tab = view.getControl("tabap");
            tab.activeTab("tab_resume");
            this.loadResumeTabap();
            this.loadOriginalResumeTabap();
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        Map<String, Object> requestData = this.getView().getFormShowParameter().getCustomParams();
        // Embeds tstpm_head_template in the flex_head container, passing on all of this page's
        // custom params plus a page_type for the preview-resume scenario.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParams(requestData);
        parameter.setCustomParam("page_type", MainPageTypeEnum.PREVIEW_RSM.getType());
        parameter.setFormId("tstpm_head_template");
        OpenStyle openStyle = parameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey("flex_head");
        this.getView().showForm(parameter);
    }

    /**
     * tab1 中加载简历信息，根据 "pagecacheid" 从父页面缓存获取序列化的简历信息
     */
    private void loadResumeTabap() {
        IFormView formView = this.getView();
        String pageCacheId = formView.getFormShowParameter().getCustomParams().get("pagecacheid").toString();
        // This is the same Base64 string that exitOperation later deserializes, updates and stores
        // back under the same key.
        String resumeStr = formView.getParentView().getPageCache().get(pageCacheId);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_srrsm");
        Map<String, Object> returnData = new HashMap<>(2);
        returnData.put("resume", resumeStr);
        returnData.put("dataSource", "1");//1表示简历编辑页面
        showParameter.setCustomParams(returnData);
        showParameter.setStatus(OperationStatus.EDIT);

        // The default status is EDIT; a "view" param, cast to Integer, replaces it through
        // OperationStatus.forValue and also hides the delete button.
        Integer viewStatus = (Integer) formView.getFormShowParameter().getCustomParam("view");
        // 待处理简历查看场景setStatus
        if (!HRObjectUtils.isEmpty(viewStatus)) {
            showParameter.setStatus(OperationStatus.forValue(viewStatus));
            getView().setVisible(Boolean.FALSE, "btn_delete");
        }

        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_resume");

        formView.showForm(showParameter);

        // The child's page id is cached here so the change check and exit can later look the child
        // view up by id.
        this.getPageCache().put(KEY_CACHE_PAGE_ID, showParameter.getPageId());

    }

    private void loadOriginalResumeTabap() {
        IFormView formView = this.getView();
        // resumestoadd is required here, and deleteResume also returns it to the parent.
        String resumeStoAdd = formView.getFormShowParameter().getCustomParams().get("resumestoadd").toString();

        FormShowParameter showOriginalParameter = new FormShowParameter();
        showOriginalParameter.setFormId("tstpm_originalresume");
        showOriginalParameter.setCustomParam("resumestoadd", resumeStoAdd);
        showOriginalParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showOriginalParameter.getOpenStyle().setTargetKey("tab_originalres");
        formView.showForm(showOriginalParameter);
    }

    private void exitOperation() {
        // Relies on loadResumeTabap having run, since the child view is found through the cached
        // page id.
        IFormView resView = this.getView().getView(this.getPageCache().get(KEY_CACHE_PAGE_ID));
        RsmService.resetRsmInfo(resView);

        // Pushes the child view's pending actions to the client after the reset.
        this.getView().sendFormAction(resView);
        Object rowIndex = this.getView().getFormShowParameter().getCustomParams().get("rowIndex");
        // Without a rowIndex nothing is written back or returned; the page just closes.
        if (HRObjectUtils.isEmpty(rowIndex)) {
            this.getView().close();
            return;
        }
        //从简历tab页面得到简历实体和其他信息实体
        IDataModel model = resView.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        //同步头像
        dataEntity.set("photo", this.getModel().getDataEntity().get("photo"));
        IPageCache childPageCache = resView.getPageCache();

        //得到父cache页面
        IFormView parentView = this.getView().getParentView();
        // 无父页面时直接关闭
        if (parentView == null) {
            this.getView().close();
            return;
        }
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        String pageCacheId = this.getView().getFormShowParameter().getCustomParams().get("pagecacheid").toString();
        String resume = parentPageCache.get(pageCacheId);
        // 将子 Page 中的简历、学历、工作经历、项目经历数据，封装到父 Page 的简历Bo中
        if (HRStringUtils.isNotEmpty(resume)) {
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            // 使用子页面编辑过的简历数据更新父页面中的简历数据，用于方便查看和编辑最新的简历编辑过的简历数据
            resumeBo.setRsm(dataEntity);
            // Each entry list is read from the child's page cache under its entity name and set on
            // the resume Bo under that same name.
            List<DynamicObject> eduExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tstpm_srrsmeduexp");
            List<DynamicObject> workExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tstpm_srrsmworkexp");
            List<DynamicObject> prjExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tstpm_srrsmprjexp");
            resumeBo.setEntry("tstpm_srrsmeduexp", eduExpList);
            resumeBo.setEntry("tstpm_srrsmworkexp", workExpList);
            resumeBo.setEntry("tstpm_srrsmprjexp", prjExpList);
            String resumeStr = SerializationUtils.serializeToBase64(resumeBo);
            // Stored under the original key, so a later loadResumeTabap with the same pagecacheid
            // shows the edited resume.
            parentPageCache.put(pageCacheId, resumeStr);
        }

        //将修改的数据返回父页面并关闭此页面
        Map<String, Object> returnData = new HashMap<>(4);
        returnData.put("rowIndex", rowIndex);
        returnData.put("pagecacheid", pageCacheId);
        returnData.put("btnsign", "btn_exit");

        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
