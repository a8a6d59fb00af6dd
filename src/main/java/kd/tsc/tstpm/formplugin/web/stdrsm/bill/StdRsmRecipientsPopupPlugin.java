/*
 * Popup that lists the recipients held by the recipients page that opened it. It builds its rows
 * from the parent's cached "recipients" JSON. A delete here updates the parent's cache through the
 * shared helper, refreshes the parent and pushes that action to the client. The delete control is
 * hidden once one recipient is left, using the same size rule as the parent.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.business.domain.stdrsm.util.CandidateDetailPageHelper;

public class StdRsmRecipientsPopupPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // The recipient list is owned by the parent page's cache. The popup keeps no copy of its
        // own.
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        String recipients = pageCache.get("recipients");
        List<Recipient> recipientList = JSON.parseArray(recipients, Recipient.class);
        CandidateDetailPageHelper.setRecipientInfo(recipientList, (AbstractFormDataModel) this.getModel());
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        IFormView parentView = getView().getParentView();
        // The parent's cache is updated using the popup's first deleted row index, and the
        // remaining count is returned.
        int size = CandidateDetailPageHelper.refreshStdRsmCache(parentView,e.getRowIndexs()[0]);
        // Refreshing rebuilds the parent, which reads the updated list from its cache before the
        // launch parameter.
        parentView.invokeOperation("refresh");
        // The refresh was invoked on another view, so it is sent to the client explicitly.
        getView().sendFormAction(parentView);
        if(1==size){
            getView().setVisible(false,"deleteap");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        IFormView parentView = getView().getParentView();
        // Reads the size from the parent's cache, because this popup caches nothing itself.
        String size = parentView.getPageCache().get("recipientsSize");
        if("1".equals(size)){
            getView().setVisible(false,"deleteap");
        }
    }
}
