/*
 * Lets the user pick a position for an invite-to-apply form. Clicking "addposition" opens a
 * position selection list with a close callback. When the list closes with a selection, the chosen
 * position's id and name are written to the form.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.sendmessage.service.SendMsgServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class InviteDeliveryPlugin extends HRDynamicFormBasePlugin {


    /**
     * Links the position list that click opens to the matching branch in closedCallBack.
     */
    public static final String ACTIONID_INVITE_DELIVERY_ADDPOSITON = "actionid_invite_delivery_addpositon";


    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("addposition");
    }


    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("addposition",key)){
            // The callback makes closedCallBack run under this action id once the list closes.
            RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, ACTIONID_INVITE_DELIVERY_ADDPOSITON));
        }

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Return data is null when the list closes without a selection, and then nothing is
        // written.
        if (StringUtils.equals(ACTIONID_INVITE_DELIVERY_ADDPOSITON,actionId) && returnData != null){
            // Only the first selected row is used, even if several were chosen.
            Long positionId = (Long) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            DynamicObject positonDy = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
            String name = positonDy.getString("name");
            // The id goes to "positionid", and the name queried for it is shown in the
            // "addposition" field.
            getModel().setValue("positionid",positionId);
            getModel().setValue("addposition",name);
        }
    }
}
