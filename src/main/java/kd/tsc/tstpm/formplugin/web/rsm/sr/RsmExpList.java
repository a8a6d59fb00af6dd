/*
 * Shows one kind of resume experience inside a resume page and drives edit and delete for the
 * selected row. The kinds are work relations, education, language ability, work and projects. The
 * list query itself is filtered to id -1, and CusListDataProvider builds the rows from
 * RsmCommonHelper.getAllExpSortList, fed by the rsm_id parameter and the records cached in the
 * parent's page cache. An edit click opens the matching edit form modally from the parent view. A
 * delete click asks for confirmation, then confirmCallBack removes the entry through the helper
 * for its entity, refreshes the surrounding views and reloads the list. The rsm_id and dataSource
 * custom parameters set by the opener steer both paths.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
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

/**
 * @Description : 应聘简历经历list页面
 */
public class RsmExpList extends HRDataBaseList {
    public void registerListener(EventObject eventObject) {
        // Clicks on these two labels arrive in click below.
        this.addClickListeners(new String[]{"lbl_edit", "lbl_delete"});
    }
    public void click(EventObject evt) {
        if(evt.getSource() instanceof Label) {
            Label lbl = (Label)evt.getSource();
            String key = lbl.getKey();
            // billFormId names the experience entity this list shows; it picks both the edit form
            // to open and the delete helper to use.
            ListView listView = (ListView)lbl.getView();
            String billFormId = listView.getBillFormId();
            // The first selected key is the row acted on. With no row selected the user is asked to
            // select one.
            if (listView.getSelectedRows().isEmpty()) {
                listView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RsmExpList_0", "tsc-tstpm-formplugin"));
                return;
            }
            // The primary key is read as a Long. The switch then dispatches on the label key, and
            // any other key does nothing.
            long pkId = (Long)listView.getSelectedRows().getPrimaryKeyValues()[0];
            switch (key) {
                case "lbl_edit":
                    showRsmExpEditForm(billFormId, pkId);
                    break;
                case "lbl_delete":
                    handlerDeleteRsmExp(billFormId, pkId);
                    break;
            }
        }
    }

    /**
     * 删除经历公用方法
     *
     * @param billFormId 表单id
     * @param pkId 经历id
     */
    private void handlerDeleteRsmExp(String billFormId, long pkId) {
        // The confirmation appears only if RsmHelper.rsmExpValidCanEdit allows it. The answer
        // arrives in confirmCallBack, which reads the form id back from the callback id.
        if (RsmHelper.rsmExpValidCanEdit(pkId,billFormId,this.getView())) {
            RsmHelper.showConfirmDeleteRsmExp(billFormId,this.getView());
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Suppresses the platform's operation result message for the two label operations.
        if ("lbl_delete".equals(operateKey) || "lbl_edit".equals(operateKey)) {
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
    }

    /**
     * 删除确认回调
     *
     * @param messageBoxClosedEvent 删除确认回调事件
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            String billFormId = messageBoxClosedEvent.getCallBackId();
            // Only the form id travels through the callback, so the row to delete is taken again
            // from the first selected row, which must still be selected.
            ListSelectedRow currentSelectRow = this.getSelectedRows().get(0);
            Long expId = (Long)currentSelectRow.getPrimaryKeyValue();
            Long rsmId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("rsm_id"));
            String dataSource = (String)this.getView().getFormShowParameter().getCustomParam("dataSource");
            IPageCache pageCache = this.getView().getParentView().getPageCache();
            // Each entity has its own delete helper, and every case reloads the list with refresh.
            // Education and work also rebuild the parent's preview and push it with
            // sendFormAction. An unknown form id deletes nothing but still reaches the mark below.
            switch (billFormId) {
                case "tstpm_srrsmworkrela":
                    RsmWorkRelHelper.deleteWorkRel(pageCache,expId,rsmId,dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmeduexp":
                    RsmEduExpHelper.deleteEduExp(pageCache,expId,rsmId,dataSource);
                    refreshAppFile();
                    PreRsmService.refreshPreViewOfEdu(this.getView().getParentView(), this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmlangabl":
                    RsmLangAblHelper.deleteLangAbl(pageCache,expId,rsmId,dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmworkexp":
                    RsmWorkExpHelper.deleteWorkExp(pageCache,expId,rsmId,dataSource);
                    refreshAppFile();
                    PreRsmService.refreshPreViewOfWork(this.getView().getParentView(), this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmprjexp":
                    RsmPrjExpHelper.deletePrjExp(pageCache,expId,rsmId,dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                default:
                    break;
            }

            // 非草稿简历未提交则改变简历库中的简历待提交状态为 true
            if (!"1".equals(dataSource)){
                RsmCommonHelper.outTransaction(rsmId, true);
            }

        }
    }

    /**
     * Acts only when the grandparent view's entity id starts with tssrm_appfile_view. It reloads
     * the resume by the parent record's id, refreshes that view's header, and then sends the
     * pending changes to its client.
     */
    private void refreshAppFile() {

        IFormView view = this.getView().getParentView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if (tssrmAppfileView) {
            long rsmId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
            DynamicObject rsmDy = RsmHelper.findOne(rsmId);
            RsmService.refreshAppFileHeader(rsmDy,view, this.getView());
            this.getView().sendFormAction(view);
        }
    }

    /**
     * edit弹窗
     *
     * @param billFormId 表单id
     * @param pkId 编辑的数据id
     */
    private void showRsmExpEditForm(String billFormId, long pkId) {
        if (RsmHelper.rsmExpValidCanEdit(pkId,billFormId,this.getView())){
            // With dataSource "1", the id goes as the pkId custom parameter, which RsmExpEdit
            // copies onto the record; otherwise it is set as the form's primary key.
            BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);

            IFormView formView = this.getView();
            FormShowParameter showParameter = formView.getFormShowParameter();

            String dataSource = (String)showParameter.getCustomParam("dataSource");
            if ("1".equals(dataSource)){
                baseFormShowParameter.setCustomParam("pkId",pkId);
            }else {
                baseFormShowParameter.setPkId(pkId);
            }
            baseFormShowParameter.setCustomParam("dataSource",dataSource);
            // 传递人才简历Id
            baseFormShowParameter.setCustomParam("rsm_id", showParameter.getCustomParam("rsm_id"));
            // EDIT status sends RsmExpEdit.afterDoOperation down its edit branch.
            baseFormShowParameter.setStatus(OperationStatus.EDIT);

            // When the form closes, RsmCompleteEdit handles the callback, with the form id as the
            // action id.
            baseFormShowParameter.setCloseCallBack(
                    new CloseCallBack(RsmCompleteEdit.class.getName(),billFormId));
            // The form is shown from the parent view, so sendFormAction must push the pending show
            // to the parent's client.
            formView.getParentView().showForm(baseFormShowParameter);
            formView.sendFormAction(getView().getParentView());
        }
    }

    public void setFilter(SetFilterEvent setFilterEvent) {
        // This filter matches only id -1; the rows shown come from CusListDataProvider.
        setFilterEvent.addCustomQFilter(new QFilter("id","=",-1));
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new CusListDataProvider());
    }

    class CusListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            String entityName = this.getEntityType().getName();

            Long rsmId = Long.parseLong((String) RsmExpList.this.getView().getFormShowParameter().getCustomParam("rsm_id"));

            // Records cached in the parent's page cache for this entity are passed along with the
            // resume id.
            List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(RsmExpList.this.getView().getParentView().getPageCache(), entityName);

            // 取得排序后的全部经历
            List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortList(rsmId, cacheData, entityName);
            // When there are sorted entries, super.getData still supplies a collection of the
            // list's row type, and each sorted record is appended to it as a new row. With no
            // entries, the plain provider result is returned.
            if (!expSorts.isEmpty()) {
                DynamicObjectCollection cacheDataColl = super.getData(start, limit);
                // The extra property must be registered before rows are added, so that new rows
                // carry it and setRowFieldValue can copy it.
                registerProperty(cacheDataColl, entityName);
                for (DynamicObject dy : expSorts) {
                    setRowFieldValue(cacheDataColl, dy);
                }
                return cacheDataColl;
            }
            return super.getData(start, limit);
        }

        private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
            // Copies each property by name except fseq. Null values are skipped, so the row keeps
            // its default for them.
            DynamicObject row = cacheDataColl.addNew();
            DataEntityPropertyCollection depc = row.getDataEntityType().getProperties();
            for (IDataEntityProperty dep : depc) {
                String propName = dep.getName();
                if ("fseq".equals(propName)) {
                    continue;
                }
                Object value = dy.get(propName);
                if (value != null) {
                    row.set(dep.getName(),value);
                }
            }
        }

        private void registerProperty(DynamicObjectCollection cacheDataColl, String entityName) {
            // Registers a string property on the row type for the three entities that have a
            // duration column. Other entities get none.
            switch (entityName) {
                case "tstpm_srrsmeduexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showlengthofstudy", String.class, "", Boolean.FALSE);
                    break;
                case "tstpm_srrsmworkexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showlengthofwork", String.class, "", Boolean.FALSE);
                    break;
                case "tstpm_srrsmprjexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showprojectduration", String.class, "", Boolean.FALSE);
                    break;
            }
        }
    }

    /**
     * 组装列表数据给前端
     *
     * @param packageDataEvent 事件对象类，可获取事件参数,如formId或formKey
     */
    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        // Row values are formatted for the client by RsmHelper.rsmExpListPackageData.
        RsmHelper.rsmExpListPackageData(packageDataEvent, this.getView());
    }
}
