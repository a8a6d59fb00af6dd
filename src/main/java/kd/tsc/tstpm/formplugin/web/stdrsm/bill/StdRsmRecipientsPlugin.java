/*
 * Drives the recipient list on a send-message page. On new data it loads recipients from this
 * page's cache, or else from the launch parameter, and fills the model through
 * CandidateDetailPageHelper. It takes the message scene from the parent view's "cfgMsgScene"
 * parameter and caches the list, its size and the scene for later events. Clicking "labelap" opens
 * a popup titled by the scene. Deleting a row refreshes the cached list and the panel's count
 * caption. Changing "addposition" writes the chosen position's label into the parameters of the
 * message-integration sibling view.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.business.domain.sendmessage.service.SendMsgServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tstpm.common.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class StdRsmRecipientsPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[]{"labelap"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A list already in the page cache takes precedence over the launch parameter. This method
        // writes it below, so a rebuilt view reuses the current list. One of the two must be
        // present, or toString fails on null.
        String recipientsJson = getView().getPageCache().get("recipients");
        // Holds either the cached JSON string or the raw custom parameter, so the single toString
        // call below covers both sources.
        Object recipientJson=null;
        if(recipientsJson==null){
            recipientJson = getView().getFormShowParameter().getCustomParam("recipients");
        }else {
            recipientJson=recipientsJson;
        }
        List<Recipient> recipientList = JSON.parseArray(recipientJson.toString(), Recipient.class);
        CandidateDetailPageHelper.setRecipientInfo(recipientList, (AbstractFormDataModel) this.getModel());
        // The parent's "cfgMsgScene" must name an enum constant: Enum.valueOf throws on an unknown
        // name and on null.
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) getView().getParentView().getFormShowParameter()
                .getCustomParams().get("cfgMsgScene"));
        // Cached so the click and delete handlers can rebuild the scene with valueOf without
        // reaching back to the parent view.
        getPageCache().put("msgSceneEnum", msgSceneEnum.toString());
        ViewUtils.modifyFlexCaption(getView(), "flexpanelap",
                String.format(Locale.ROOT,msgSceneEnum.getCandidateFlexName(), recipientList.size()));
        // The popup opened from this view reads "recipients" and "recipientsSize" from this cache
        // through its parent view.
        getView().getPageCache().put("recipients", JSON.toJSONString(recipientList));
        getView().getPageCache().put("recipientsSize", String.valueOf(recipientList.size()));
    }

    @Override
    public void afterBindData(EventObject e) {
        String size  = getView().getPageCache().get("recipientsSize");
        // With exactly one cached recipient the delete control is hidden. Any other value,
        // including a missing one, leaves it visible.
        if("1".equals(size)){
            getView().setVisible(false,"deleteap");
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("labelap", key)) {
            openRecipientsPopupPage();
        }
    }

    /**
     * 打开收件人弹窗
     */
    private void openRecipientsPopupPage() {
        FormShowParameter fsp = new FormShowParameter();
        // Depends on afterCreateNewData having cached the scene name; valueOf throws if it is
        // absent.
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        fsp.setCaption(msgSceneEnum.getPopupPageName());
        fsp.setFormId("tstpm_recipients_popup");
        // Non-modal, and shown from this view, so the popup's getParentView is this page and can
        // reach its cache.
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        this.getView().showForm(fsp);
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only the first deleted row index is passed. The helper updates this view's cache and
        // returns the remaining count, which drives both the caption and the visibility check.
        int size = CandidateDetailPageHelper.refreshStdRsmCache(this.getView(), e.getRowIndexs()[0]);
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf(this.getPageCache().get("msgSceneEnum"));
        ViewUtils.modifyFlexCaption(getView(),"flexpanelap",
                String.format(Locale.ROOT,msgSceneEnum.getCandidateFlexName(), size));
        if(1==size){
            getView().setVisible(false,"deleteap");
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Every changed field name is recorded in the page cache, before any field-specific
        // handling.
        ViewUtils.setDataChangedFieldInPageCache(this.getPageCache(), propertyName);
        if (StringUtils.equals("addposition", propertyName)) {
            IFormView sendMessageView = this.getView().getParentView();
            // The integration view is found by the page id that the parent send-message view keeps
            // in its cache under "cfgmsgintegrate_pageid".
            IFormView msgIntegrateView = sendMessageView.getView(sendMessageView.getPageCache()
                    .get("cfgmsgintegrate_pageid"));
            Map<String, Object> customParams = msgIntegrateView.getFormShowParameter().getCustomParams();
            Long positionId = (Long) this.getModel().getValue("positionid");
            DynamicObject position = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
            // An unknown position leaves the integration parameters unchanged.
            if (null != position) {
                String name = position.getString("name");
                String number = position.getString("number");
                // For example, name "Engineer" and number "P01" give "Engineer(P01)", which is
                // used for both the plain and the link name.
                String positionName = name + '(' + number + ')';
                customParams.put("positionname", positionName);
                customParams.put("positionurlname", positionName);
                // Writes the edited custom parameters back to the integration view's cached show
                // parameter.
                msgIntegrateView.cacheFormShowParameter();
            }
        }

    }
}
