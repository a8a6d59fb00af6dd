/*
 * Lists résumé experience records (education, work, project, language ability and work relations)
 * whose rows come from cached objects in the parent view's page cache rather than from a database
 * query. Clicks on the edit, delete and view labels pass the first selected row's key either to a
 * modal form opened on the parent view or to a delete confirmation. confirmCallBack treats the
 * dialog's callback ID as the bill form ID and switches on it to run the matching delete helper
 * and refresh the views. setFilter blocks database rows, and the inner CusListDataProvider fills
 * the list from the sorted cache. The custom params "rsm_id" and "dataSource" are read throughout;
 * a dataSource of "1" passes the key as a custom param and skips the transaction call after
 * deletion.
 */
package kd.tsc.tstpm.formplugin.web.rsm.tsrsc;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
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
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.RsmExpCheckPerm;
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

public class RsmExpList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject eventObject) {

        // These keys must match the cases in click; a label not registered here never reaches the
        // switch.
        this.addClickListeners("lbl_edit", "lbl_delete","lblview");
    }

    @Override
    public void click(EventObject evt) {
        // Events from any other control type are ignored.
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label)evt.getSource();
            String key = lbl.getKey();
            // The label's view is assumed to be a list view; any other view type makes this cast
            // throw.
            ListView listView = (ListView)lbl.getView();
            String billFormId = listView.getBillFormId();
            // Only the first selected row is used, and its key must be a Long to unbox. With no row
            // selected the user is asked to select one.
            if (listView.getSelectedRows().isEmpty()) {
                listView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RsmExpList_0", "tsc-tstpm-formplugin"));
                return;
            }
            long pkId = (Long)listView.getSelectedRows().getPrimaryKeyValues()[0];
            switch (key) {
                case "lbl_edit" :
                    // 编辑经历
                    showRsmExpEditForm(billFormId, pkId);
                    break;
                case "lbl_delete" :
                    // 删除经历
                    handlerDeleteRsmExp(billFormId, pkId);
                    break;
                case "lblview" :
                    // 查看经历
                    showRsmExpViewForm(billFormId, pkId);
                    break;
                default : break;
            }
        }
    }

    private void handlerDeleteRsmExp(String billFormId, long pkId) {
        // Deletion uses the same validity check as editing; the user's answer to the confirmation
        // arrives later in confirmCallBack.
        if (RsmHelper.rsmExpValidCanEdit(pkId, billFormId, this.getView())) {
            RsmHelper.showConfirmDeleteRsmExp(billFormId, this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Suppresses the platform's default result message for the edit and delete operations
        // only.
        if ("lbl_delete".equals(operateKey) || "lbl_edit".equals(operateKey)) {
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Any answer other than Yes closes the dialog with nothing deleted.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            String billFormId = messageBoxClosedEvent.getCallBackId();
            // Relies on the selection still holding a row when the dialog closes; an empty
            // selection makes get(0) throw.
            ListSelectedRow currentSelectRow = this.getSelectedRows().get(0);
            // This holds the selected row's primary key for every experience type.
            Long expId = (Long)currentSelectRow.getPrimaryKeyValue();
            // rsm_id must be a numeric string; a null or non-numeric value throws
            // NumberFormatException.
            Long rsmId = Long.parseLong((String)this.getView().getFormShowParameter().getCustomParam("rsm_id"));
            String dataSource = (String)this.getView().getFormShowParameter().getCustomParam("dataSource");
            // This is the same parent page cache that CusListDataProvider reads, so a delete there
            // shows up on the next refresh.
            IPageCache pageCache = this.getView().getParentView().getPageCache();
            switch (billFormId) {
                case "tstpm_srrsmeduexp":
                    RsmEduExpHelper.deleteEduExp(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    // Only education and work deletions also rebuild the parent's preview and push
                    // it to the client with sendFormAction; the other types just reload the list.
                    PreRsmService.refreshPreViewOfEdu(this.getView().getParentView(),this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    // Refreshing the list makes the provider call getData again, which rereads the
                    // cache.
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmworkexp":
                    RsmWorkExpHelper.deleteWorkExp(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    PreRsmService.refreshPreViewOfWork(this.getView().getParentView(),this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmprjexp":
                    RsmPrjExpHelper.deletePrjExp(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmlangabl":
                    RsmLangAblHelper.deleteLangAbl(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmworkrela":
                    RsmWorkRelHelper.deleteWorkRel(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                default : break;
            }

            // Any dataSource other than "1", including null, triggers outTransaction for the
            // résumé.
            if (!"1".equals(dataSource)){

                RsmCommonHelper.outTransaction(rsmId, true);
            }

        }

    }

    /**
     * 刷新简历关联附件卡片
     */
    private void refreshAppFile(){
        // The grandparent view holds the attachment card, which is refreshed only when its entity
        // ID starts with "tssrm_appfile_view".
        IFormView view = this.getView().getParentView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if (tssrmAppfileView){
            // The résumé ID comes from the parent model rather than the custom param, and the
            // résumé is reloaded before the header is refreshed.
            long rsmId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
            DynamicObject rsmDy = RsmHelper.findOne(rsmId);

            RsmService.refreshAppFileHeader(rsmDy, view,this.getView());
            this.getView().sendFormAction(view);
        }

        
    }

    private void showRsmExpEditForm(String billFormId, long pkId){

        // The edit form opens only when the validity check passes; otherwise nothing is shown.
        if (RsmHelper.rsmExpValidCanEdit(pkId, billFormId, this.getView())) {
            BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);
            IFormView formView = this.getView();
            FormShowParameter showParameter = formView.getFormShowParameter();
            String dataSource = (String)showParameter.getCustomParam("dataSource");
            // With dataSource "1" the key travels as the custom param "pkId" instead of being set
            // as the form's primary key.
            if ("1".equals(dataSource)) {
                baseFormShowParameter.setCustomParam("pkId", pkId);
            } else {
                baseFormShowParameter.setPkId(pkId);
            }
            baseFormShowParameter.setCustomParam("dataSource", dataSource);
            baseFormShowParameter.setCustomParam("rsm_id", showParameter.getCustomParam("rsm_id"));
            baseFormShowParameter.setStatus(OperationStatus.EDIT);
            // When the form closes, the RsmCompleteEdit plugin receives the callback, with the
            // bill form ID as the action ID.
            baseFormShowParameter.setCloseCallBack(new CloseCallBack(RsmCompleteEdit.class.getName(), billFormId));
            // The form is shown on the parent view, so sendFormAction is needed to deliver that
            // parent's pending actions to the client.
            formView.getParentView().showForm(baseFormShowParameter);
            formView.sendFormAction(this.getView().getParentView());
        }
    }

    private void showRsmExpViewForm(String billFormId, long pkId) {
        BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);
        IFormView formView = this.getView();
        FormShowParameter showParameter = formView.getFormShowParameter();
        String dataSource = (String)showParameter.getCustomParam("dataSource");
        if ("1".equals(dataSource)) {
            baseFormShowParameter.setCustomParam("pkId", pkId);
        } else {
            baseFormShowParameter.setPkId(pkId);
        }

        // The factory is looked up with the key "rsmexp", and its result must be an
        // RsmExpCheckPerm or this cast throws.
        RsmExpCheckPerm checkPerm = (RsmExpCheckPerm)CheckPermFactory.getInstance().getCheckPerm("rsmexp");
        boolean isSkipCheckPerm = checkPerm.skipCheckPerm(formView, RequestContext.get().getCurrUserId());
        if (isSkipCheckPerm) {
            // When the check is skipped, the form is marked as permitted; otherwise its default
            // right handling stays.
            baseFormShowParameter.setHasRight(true);
        }

        baseFormShowParameter.setCustomParam("dataSource", dataSource);
        baseFormShowParameter.setCustomParam("rsm_id", showParameter.getCustomParam("rsm_id"));
        baseFormShowParameter.setStatus(OperationStatus.EDIT);
        baseFormShowParameter.setCloseCallBack(new CloseCallBack(RsmCompleteEdit.class.getName(), billFormId));

        // This later call overrides the EDIT status set above, so the form opens in VIEW status.
        baseFormShowParameter.setStatus(OperationStatus.VIEW);
        formView.getParentView().showForm(baseFormShowParameter);
        formView.sendFormAction(this.getView().getParentView());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // 默认不展示数据，数据都会在 beforeCreateListDataProvider 动态控制
        setFilterEvent.addCustomQFilter(new QFilter("id", "=", -1));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default provider so the list rows come from the page cache instead of the
        // filtered query.
        args.setListDataProvider(new CusListDataProvider());
    }

    /**
     * A non-static inner class, so it can reach the plugin's view through RsmExpList.this.
     */
    class CusListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The entity name serves as the cache key, as the sort key and as the switch value in
            // registerProperty.
            String entityName = this.getEntityType().getName();
            Long rsmId = Long.parseLong((String)RsmExpList.this.getView().getFormShowParameter().getCustomParam("rsm_id"));
            List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(RsmExpList.this.getView().getParentView().getPageCache(), entityName);
            List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortListSC(rsmId, cacheData, entityName);
            // With no cached items, the plain query result under the id = -1 filter is returned.
            if (!expSorts.isEmpty()) {
                // The query supplies a typed collection to append to; every sorted item is
                // appended, regardless of start and limit.
                DynamicObjectCollection cacheDataColl = super.getData(start, limit);
                // The extra display properties must be registered before rows are added, so that
                // setRowFieldValue finds them among the row's properties.
                registerProperty(cacheDataColl, entityName);
                for (DynamicObject dy : expSorts) {
                    setRowFieldValue(cacheDataColl, dy);
                }
                return cacheDataColl;
            }
            return super.getData(start, limit);
        }

        /**
         * 设置行字段值
         */
        private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
            // addNew appends an empty row of the collection's type, which is then filled field by
            // field.
            DynamicObject row = cacheDataColl.addNew();
            DataEntityPropertyCollection depc = row.getDataEntityType().getProperties();
            for (IDataEntityProperty dep : depc) {
                String propName = dep.getName();
                // The sequence field is not copied from the cached object.
                if ("fseq".equals(propName)) {
                    continue;
                } else {
                    Object value = dy.get(propName);
                    // Null values are skipped, so those fields keep the new row's defaults.
                    if (value != null) {
                        row.set(dep.getName(), value);
                    }
                }
            }
        }

        /**
         * 注册 字段
         */
        private void registerProperty(DynamicObjectCollection cacheDataColl, String entityName) {
            // Only education, work and project entities get an extra duration string property;
            // other entities get none.
            switch (entityName) {
                case "tstpm_srrsmeduexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showlengthofstudy", String.class, "", false);
                    break;
                case "tstpm_srrsmworkexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showlengthofwork", String.class, "", false);
                    break;
                case "tstpm_srrsmprjexp":
                    cacheDataColl.getDynamicObjectType().registerProperty("showprojectduration", String.class, "", false);
                    break;
                default : break;
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        // Row packaging is handled entirely by RsmHelper, using this list's view.
        RsmHelper.rsmExpListPackageData(packageDataEvent, this.getView());
    }

}
