/*
 * Runs the dialog that adds a record to the blacklist or removes it, chosen by the operatetype
 * custom parameter: "1" adds and any other value removes. preOpenForm builds the matching
 * AbstractOperateBlacklist and stores it, Base64-serialized, in the show parameters, and later
 * events restore it through getOperateBlacklist when the field is null. The object supplies the
 * reason caption, the permission check, the operation itself and the messages. OK rechecks data
 * permission in beforeClick, and click then runs the operation with the typed reason; success
 * closes this dialog and its parent. Closing with unsaved changes asks for confirmation first.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.AddBlacklistImpl;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.RemoveBlacklistImpl;
import kd.tsc.tstpm.common.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述： 黑名单操作插件（添加 or 移除）
 */
public class BlacklistOperatePlugin extends HRDynamicFormBasePlugin {

    /**
     * Custom-parameter key shared by preOpenForm, which writes the serialized object, and
     * getOperateBlacklist, which reads it.
     */
    private String CACHE_KEY_OPERATE_BLACKLIST = "operateBlacklist";
    /**
     * Null until preOpenForm sets it or an event assigns the value returned by
     * getOperateBlacklist.
     */
    AbstractOperateBlacklist operateBlacklist = null;

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
        // The operation type is compared as the string "1", so a missing or different value
        // selects removal.
        Long stdRsmId = (Long) customParams.get("stdRsmId");
        String blacklistOperateType = (String) customParams.get("operatetype");
        if (StringUtils.equals("1", blacklistOperateType)) {
            operateBlacklist = new AddBlacklistImpl(stdRsmId);
        } else {
            operateBlacklist = new RemoveBlacklistImpl(stdRsmId);
        }
        // Putting the serialized object in the show parameters keeps the chosen implementation and
        // its id available to later events.
        e.getFormShowParameter().setCustomParam(CACHE_KEY_OPERATE_BLACKLIST, SerializationUtils.serializeToBase64(operateBlacklist));
    }

    @Override
    public void afterBindData(EventObject e) {
        operateBlacklist = getOperateBlacklist();
        TextEdit control = getControl("operatereason");
        // The reason field's caption comes from the implementation, so it follows the chosen
        // operation.
        control.setCaption(new LocaleString(operateBlacklist.getOperateReasonFieldCaption()));
        String blacklistOperateType = (String) getView().getFormShowParameter().getCustomParams().get("operatetype");
        // Uses the same "1" rule as preOpenForm to hide the caption of the operation that was not
        // chosen.
        if (StringUtils.equals("1", blacklistOperateType)) {
            getView().setVisible(false, "captionremove");
        } else {
            getView().setVisible(false, "captionadd");
        }
    }

    public void beforeClosed(BeforeClosedEvent e) {
        if (getModel().getDataChanged()) {
            operateBlacklist = getOperateBlacklist();
            // The change description names the reason field by its generic caption, which is
            // replaced with the caption actually shown, so the prompt matches the label.
            String changeDesc = getModel().getChangeDesc().replace(ResManager.loadKDString("操作原因", "BlacklistOperatePlugin_6", "tsc-tstpm-formplugin"), operateBlacklist.getOperateReasonFieldCaption());
            //关闭当前页面，丢失数据，确认关闭吗？
            ViewUtils.showDataChangedConfirm(this.getView(),changeDesc, new ConfirmCallBackListener("datachange", this));
            // With changes, this close is always cancelled; the real close happens in
            // confirmCallBack after Yes.
            e.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        //数据变更
        if (StringUtils.equals("datachange", callBackId) && StringUtils.equals("Yes", resultValue)) {
            // Clearing the change flag first lets the close below pass beforeClosed without
            // prompting again.
            getModel().setDataChanged(false);
            getView().close();
        }
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("btnok", key)) {
            checkDataPermission(evt);
        }
    }

    private void checkDataPermission(BeforeClickEvent evt) {
        operateBlacklist = getOperateBlacklist();
        // On a failed check the message goes to the main view, the parent view closes, the queued
        // actions of both views are pushed, and cancelling keeps click from running.
        if (!operateBlacklist.checkDataPermission()) {
            getView().getMainView().showErrorNotification(operateBlacklist.getDataCheckDesc());
            getView().sendFormAction(getView().getMainView());
            getView().getParentView().close();
            getView().sendFormAction(getView().getParentView());
            evt.setCancel(true);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("btnok", key)) {
            // The reason is read from the data entity and handed to the implementation, whose
            // result decides success.
            OperationResult operationResult = operateBlacklist.operateBlacklist(getModel().getDataEntity().getString("operatereason"));
            if (operationResult.isSuccess()) {
                getView().getMainView().showSuccessNotification(operateBlacklist.getOperateSuccessDesc());
                // Clearing the change flag before closing keeps beforeClosed from cancelling the
                // close for a confirmation.
                getModel().setDataChanged(false);
                getView().close();
                getView().getParentView().close();
                getView().sendFormAction(getView().getParentView());
                getView().sendFormAction(getView().getMainView());
            } else {
                getView().showErrorNotification(operationResult.getMessage());
            }
        }
    }

    private AbstractOperateBlacklist getOperateBlacklist() {
        // When the field is null, each call deserializes a new copy and does not store it; callers
        // assign the result to the field themselves.
        if (null == this.operateBlacklist) {
            String operateBlacklist = (String) getView().getFormShowParameter().getCustomParam(CACHE_KEY_OPERATE_BLACKLIST);
            return (AbstractOperateBlacklist) SerializationUtils.deSerializeFromBase64(operateBlacklist);
        }
        return this.operateBlacklist;
    }
}
