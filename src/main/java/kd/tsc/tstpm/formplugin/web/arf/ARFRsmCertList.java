/*
 * Lists the certificates of one resume and opens a selected one read-only. setFilter limits the
 * rows to the resume whose id arrives as the string custom parameter "rsm_id". Clicking the view
 * label reads the first selected row's key and hands it to showRsmCertEditForm, which opens the
 * list's own bill form modally in view status.
 */
package kd.tsc.tstpm.formplugin.web.arf;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

public class ARFRsmCertList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject eventObject) {
        // Only this label gets a click listener, and click acts only when the clicked label's key
        // matches it.
        this.addClickListeners("labelap_view");
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            ListView listView = (ListView) lbl.getView();
            String billFormId = listView.getBillFormId();
            // The first selected primary key is read as a Long. With no row selected the user is
            // asked to select one.
            if (listView.getSelectedRows().isEmpty()) {
                listView.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ARFRsmCertList_0", "tsc-tstpm-formplugin"));
                return;
            }
            long pkId = (Long) listView.getSelectedRows().getPrimaryKeyValues()[0];
            if ("labelap_view".equals(key)) {
                showRsmCertEditForm(billFormId, pkId);
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The "rsm_id" parameter must be a numeric string, because Long.valueOf throws on anything
        // else, including a missing value.
        setFilterEvent.addCustomQFilter(new QFilter("rsm", "=", Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("rsm_id"))));
    }

    private void showRsmCertEditForm(String billFormId, long pkId) {
        // The form id comes from the list itself, so the entity shown in the list is the one
        // opened. VIEW status opens the record without editing.
        BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);
        baseFormShowParameter.setPkId(pkId);
        baseFormShowParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(baseFormShowParameter);
    }




}
