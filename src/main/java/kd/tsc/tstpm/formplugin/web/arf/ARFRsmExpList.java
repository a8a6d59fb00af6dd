/*
 * Shows the experience rows of one resume and lets the user view or delete them. The normal query
 * is filtered to id -1, and CusListDataProvider appends rows from
 * RsmCommonHelper.getAllExpSortList, fed by the resume id in "rsm_id" and the records cached in
 * the parent's page cache. Clicking the view label opens the row's bill form from the parent view
 * with the same "dataSource" and "rsm_id" parameters. A confirmed delete removes the first
 * selected row through the helper for its entity, refreshes the parent views and reloads the list.
 */
package kd.tsc.tstpm.formplugin.web.arf;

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
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.ARFRExpCheckPerm;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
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
import kd.tsc.tstpm.formplugin.web.rsm.sr.RsmCompleteEdit;

public class ARFRsmExpList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject eventObject) {
        this.addClickListeners("lbl_edit", "lblview");
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            ListView listView = (ListView) lbl.getView();
            String billFormId = listView.getBillFormId();
            // The first selected key is used. With no row selected the user is asked to select one.
            if (listView.getSelectedRows().isEmpty()) {
                listView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ARFRsmExpList_0", "tsc-tstpm-formplugin"));
                return;
            }
            long pkId = (Long) listView.getSelectedRows().getPrimaryKeyValues()[0];
            if ("lblview".equals(key)) {
                showRsmExpEditForm(billFormId, pkId);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // The callback id carries the bill form id of the entity to delete. An id that matches
            // no case deletes nothing, but the outTransaction step below still runs when
            // dataSource is not "1".
            String billFormId = messageBoxClosedEvent.getCallBackId();
            // Only the first selected row is deleted. expId holds its key for every entity kind.
            ListSelectedRow currentSelectRow = this.getSelectedRows().get(0);
            Long expId = (Long) currentSelectRow.getPrimaryKeyValue();
            // Long.parseLong throws unless "rsm_id" is a numeric string.
            Long rsmId = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("rsm_id"));
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
            IFormView parentView = this.getView().getParentView();
            IPageCache pageCache = parentView.getPageCache();
            // Every case passes the parent's page cache, row key, resume id and data source to the
            // entity's delete helper, then refreshes the application header and the list.
            // Education and work experience also rebuild the parent's preview and push it with
            // sendFormAction before the list refresh.
            switch (billFormId) {
                case "tstpm_srrsmworkrela":
                    RsmWorkRelHelper.deleteWorkRel(pageCache, expId, rsmId, dataSource);
                    //刷新审核界面信息
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmeduexp":
                    RsmEduExpHelper.deleteEduExp(pageCache, expId, rsmId, dataSource);
                    //刷新审核界面信息
                    refreshAppFile();
                    PreRsmService.refreshPreViewOfEdu(this.getView().getParentView(), this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    //调用列表刷新
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmlangabl":
                    RsmLangAblHelper.deleteLangAbl(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmworkexp":
                    RsmWorkExpHelper.deleteWorkExp(pageCache, expId, rsmId, dataSource);
                    //刷新审核界面信息
                    refreshAppFile();
                    PreRsmService.refreshPreViewOfWork(this.getView().getParentView(), this.getView().getParentView().getModel());
                    this.getView().sendFormAction(this.getView().getParentView());
                    //调用列表刷新
                    this.getView().invokeOperation("refresh");
                    break;
                case "tstpm_srrsmprjexp":
                    RsmPrjExpHelper.deletePrjExp(pageCache, expId, rsmId, dataSource);
                    refreshAppFile();
                    this.getView().invokeOperation("refresh");
                    break;
                default:
                    break;
            }
            // Only deletes outside the cached "1" data source end with
            // RsmCommonHelper.outTransaction for the resume, called with true.
            if(!"1".equals(dataSource)){
                RsmCommonHelper.outTransaction(rsmId, true);
            }
        }
    }


    /**
     * Needs a grandparent view and acts only when its entity id starts with "tssrm_appfile_view".
     * In that case the resume is reloaded by the id in the parent's model and used to refresh that
     * view's header, and the change is pushed to the client.
     */
    private void refreshAppFile() {
        IFormView view = this.getView().getParentView().getParentView();
        boolean tssrmAppfileView = view.getEntityId().startsWith("tssrm_appfile_view");
        if (tssrmAppfileView) {
            long rsmId = this.getView().getParentView().getModel().getDataEntity().getLong("id");
            DynamicObject rsmDy = RsmHelper.findOne(rsmId);
            RsmService.refreshAppFileHeader(rsmDy, view, this.getView());
            this.getView().sendFormAction(view);
        }
    }

    private void showRsmExpEditForm(String billFormId, long pkId) {
        BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);
        IFormView formView = this.getView();
        FormShowParameter showParameter = formView.getFormShowParameter();
        String dataSource = (String)showParameter.getCustomParam("dataSource");
        // With dataSource "1" the row key goes in a "pkId" custom parameter rather than as the
        // form's primary key. ARFRsmExpEdit copies it back onto the record when an edit is saved.
        if("1".equals(dataSource)){
            baseFormShowParameter.setCustomParam("pkId", pkId);
        }else{
            baseFormShowParameter.setPkId(pkId);
        }
        // When the "arfrexp" permission check says to skip for the current user, the form is
        // marked as having rights; otherwise the flag is left unset.
        ARFRExpCheckPerm checkPerm = (ARFRExpCheckPerm) CheckPermFactory.getInstance().getCheckPerm("arfrexp");
        boolean isSkipCheckPerm = checkPerm.skipCheckPerm(formView, RequestContext.get().getCurrUserId());
        if (isSkipCheckPerm) {
            baseFormShowParameter.setHasRight(true);
        }
        baseFormShowParameter.setCustomParam("dataSource", dataSource);
        baseFormShowParameter.setCustomParam("rsm_id", showParameter.getCustomParam("rsm_id"));
        baseFormShowParameter.setStatus(OperationStatus.VIEW);
        // The close callback names the RsmCompleteEdit class, with the bill form id as its action
        // id. The form is shown from the parent view, so sendFormAction pushes that view's pending
        // show action to the client.
        baseFormShowParameter.setCloseCallBack(
                new CloseCallBack(RsmCompleteEdit.class.getName(), billFormId));
        formView.getParentView().showForm(baseFormShowParameter);
        formView.sendFormAction(getView().getParentView());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // With this filter the database query only returns rows whose id is -1, so the visible
        // rows come from what CusListDataProvider appends.
        setFilterEvent.addCustomQFilter(new QFilter("id", "=", -1));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 设置自定义provider
        args.setListDataProvider(new CusListDataProvider());
    }

    /**
     * Builds each page from cached and stored resume records on top of the filtered query. It is
     * an inner class so it can read this list's "rsm_id" parameter and the parent's page cache.
     */
    class CusListDataProvider extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            String entityName = this.getEntityType().getName();
            Long rsmId = Long.parseLong((String) ARFRsmExpList.this.getView().getFormShowParameter().getCustomParam("rsm_id"));
            List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(ARFRsmExpList.this.getView().getParentView().getPageCache(), entityName);
            List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortList(rsmId, cacheData, entityName);
            // start and limit only bound the database query, so every sorted record is appended to
            // each page requested. With no sorted records the query result is returned unchanged.
            if (!expSorts.isEmpty()) {
                DynamicObjectCollection cacheDataColl = super.getData(start, limit);
                //为空时给默认值
                registerProperty(cacheDataColl, entityName);
                for (DynamicObject dy : expSorts) {
                    setRowFieldValue(cacheDataColl, dy);
                }
                return cacheDataColl;
            } else {
                return super.getData(start, limit);
            }
        }

        /**
         * Appends one new row and copies each non-null property of dy into it by name. A null in
         * dy, for example an empty ending date, leaves the new row's default value.
         */
        private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
            DynamicObject row = cacheDataColl.addNew();
            DataEntityPropertyCollection depc=row.getDataEntityType().getProperties();
            for (IDataEntityProperty dep : depc) {
                String propName=dep.getName();
                //fseq不从缓存数据复制
                if ("fseq".equals(propName)) {
                    continue;
                }
                Object value =dy.get(propName);
                if(value!=null){
                    row.set(dep.getName(),value);
                }
            }
        }

        /**
         * Adds a String display property with default "" to the collection's type for the
         * education, work and project entities, before any rows are appended. The other entities
         * get no extra property.
         */
        private void registerProperty(DynamicObjectCollection cacheDataColl, String entityName) {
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
                default:
                    break;
            }
        }

    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        // Cell values for the rows are formatted by ARFRsmHelper using this list's view.
        ARFRsmHelper.rsmExpListPackageData(packageDataEvent, this.getView());
    }

}
