/*
 * Lists a resume's experience entries of one kind, built from data the parent view keeps
 * serialized in its page cache rather than from stored records. setFilter narrows the stored
 * query, beforeCreateListDataProvider swaps in CusListDataProvider, and its getData rebuilds the
 * rows from the cache on each load while pushing the sorted entries back into the parent's model
 * and header. Row labels either open an edit form on the parent or ask for a delete. A confirmed
 * delete removes the entry from the parent's cache and refreshes the list, which runs getData
 * again.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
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
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmUpdateService;
import kd.tsc.tstpm.common.constants.rsm.rsmupdate.RsmUpdateConstants;

/**
 * 【简历解析】简历解析编辑详情
 */
public class RsmUpdateExpList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject event) {
        addClickListeners("lbl_edit", "lbl_delete");
    }


    /**
     * Both row labels act on the current row: the list's bill form id names the form to open, and
     * it is also the key mapped to an entity name when deleting.
     */
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            String billFormId = ((ListView) lbl.getView()).getBillFormId();
            switch (key) {
                case "lbl_edit":
                    showRsmExpEditForm(billFormId);
                    break;
                case "lbl_delete":
                    handlerDeleteRsmExp(billFormId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the bill form id to its entity name through RSMUPDATE_RSM and shows the delete
     * confirmation; the answer arrives in confirmCallBack.
     */
    private void handlerDeleteRsmExp(String billFormId) {
        RsmHelper.showConfirmDeleteRsmExp(RsmUpdateConstants.RSMUPDATE_RSM.get(billFormId), this.getView());

    }


    private void showRsmExpEditForm(String billFormId) {
        BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(
                billFormId, null, ShowType.Modal, null);
        // Takes the first selected row, so a selection must exist when the label is clicked; its
        // key is handed to the edit form as pkId.
        Object pkId = getSelectedRows().get(0).getPrimaryKeyValue();
        baseFormShowParameter.setCustomParam("pkId", pkId);
        baseFormShowParameter.setCustomParam("dataSource", "1");
        baseFormShowParameter.setStatus(OperationStatus.EDIT);
        IFormView formView = this.getView();
        // The close callback is named after RsmUpdateEdit with the bill form id as action id, so
        // the form's closing is handled there and not in this list.
        baseFormShowParameter.setCloseCallBack(new CloseCallBack(RsmUpdateEdit.class.getName(),
                billFormId));
        formView.getParentView().showForm(baseFormShowParameter);
        // The form is opened on the parent view, so the parent's queued actions are sent from this
        // view to take effect.
        formView.sendFormAction(this.getView().getParentView());
    }


    /**
     * Only a Yes answer acts; the selected row's primary key must be a Long for the cast below.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // 点击【是】
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            String callBackId = messageBoxClosedEvent.getCallBackId();
            ListSelectedRow currentSelectRow = getSelectedRows().get(0);
            Long expId = (Long) currentSelectRow.getPrimaryKeyValue();
            IPageCache pageCache = getView().getParentView().getPageCache();
            switch (callBackId) {
                case "tstpm_srrsmworkrela":
                case "tstpm_srrsmeduexp":
                case "tstpm_srrsmlangabl":
                case "tstpm_srrsmworkexp":
                case "tstpm_srrsmprjexp":
                    // Removes the entry from the parent's cached data for that entity; refreshing
                    // then reruns getData, which rebuilds the rows from that cache.
                    RsmHelper.deleteCacheData(pageCache, expId, callBackId);
                    getView().invokeOperation("refresh");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 默认不展示解析列表
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // The rows shown are the ones CusListDataProvider appends from the parent's cache; this
        // filter restricts the underlying query to id = -1.
        event.addCustomQFilter(new QFilter("id", "=", -1));
    }


    /**
     * 自定义数据提供器
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new CusListDataProvider());
    }


    /**
     * Data provider whose rows come from the parent view's page cache: each getData call reads and
     * sorts the cached entries for the list's entity, syncs them into the parent and appends one
     * row per entry to the collection the base query returns.
     */
    class CusListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {

            // The list's entity type name is mapped to the entity name under which the parent
            // caches these entries.
            String entityName = RsmUpdateConstants.RSMUPDATE_RSM.get(getEntityType().getName());
            IFormView parentView = RsmUpdateExpList.this.getView().getParentView();
            IPageCache pageCache = parentView.getPageCache();
            List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entityName);

            // The same sorted list feeds both the parent model and the list rows, so both show one
            // order.
            List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortList(0L, cacheData, entityName);
            //更新父视图model数据
            RsmUpdateService.setParentModelData(expSorts, parentView.getModel().getDataEntity(), entityName);
            //更新父视图面板内容
            RsmUpdateService.refreshHeadPage(parentView);
            // The two updates above change the parent view, so its actions are sent from here to
            // reach the client.
            RsmUpdateExpList.this.getView().sendFormAction(parentView);
            // With no cached entries the plain query result is returned, after the parent has
            // still been synced with the empty list.
            if (expSorts == null || expSorts.isEmpty()) {
                return super.getData(start, limit);
            }
            DynamicObjectCollection cacheDataColl = super.getData(start, limit);
            // The display field is registered on the collection's type before any row is added, so
            // each new row carries it.
            RsmUpdateExpList.this.registerProperty(cacheDataColl, entityName);
            for (DynamicObject dy : expSorts) {
                // Rows are appended in sorted order, one per cached entry.
                setRowFieldValue(cacheDataColl, dy);
            }
            return cacheDataColl;
        }

        /**
         * Adds a row and copies into it each property of the row's type that the cached entry
         * holds a value for.
         */
        private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
            DynamicObject row = cacheDataColl.addNew();
            DataEntityPropertyCollection depc = row.getDataEntityType().getProperties();
            for (IDataEntityProperty dep : depc) {

                String propName = dep.getName();
                // fseq is skipped, and so are null values, leaving the new row's default for that
                // property.
                if ("fseq".equals(propName)) {
                    continue;
                }
                Object value = dy.get(propName);
                if (value == null) {
                    continue;
                }
                row.set(dep.getName(), value);
            }
        }
    }

    /**
     * Adds one string property to the collection's type per experience kind: study length for
     * education, work length for work, project duration for projects; other entities get none.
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

    @Override
    public void packageData(PackageDataEvent event) {
        // Packaging of the row display values is delegated to RsmHelper with this view.
        RsmHelper.rsmExpListPackageData(event, this.getView());
    }

}
