/*
 * Shows and edits the blacklist reason of the record whose id arrives as the "id" custom
 * parameter. On new data it loads the blacklist record, fills the reason field and sets five
 * read-only labels (source, creator, create time, modifier, modify time). Edit mode exists only as
 * button visibility and the reason field's enabled state: each bind shows Edit alone and locks the
 * reason, while Edit shows Cancel and Save and unlocks it. For every registered button,
 * beforeClick first checks the record's status and, for Edit and Save, the blacklist permission.
 * Click then switches mode, confirms discarding changes, or saves through the "save" operation of
 * tstpm_blacklist.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.common.utils.ViewUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：标准人才库黑名单基本信息插件
 */
public class BlacklistInfoPlugin extends HRDynamicFormBasePlugin {

    /**
     * Package-private instance fields holding the button keys, used both for registration and for
     * matching the clicked control's key.
     */
    String BTN_EDIT = "btn_edit";
    String BTN_CANCEL = "btn_cancel";
    String BTN_SAVE = "btn_save";

    /**
     * Label keys are opaque, so the field names are the only link between each label and the
     * blacklist field it shows.
     */
    String LABEL_ADD_SOURCE = "labelap2";
    String LABEL_CREATOR = "labelap21";
    String LABEL_CREATE_TIME = "labelap22";
    String LABEL_MODIFIER = "labelap23";
    String LABEL_MODIFY_TIME = "labelap24";

    @Override
    public void registerListener(EventObject e) {
        // Only these three buttons are registered, so beforeClick and click below receive only
        // their keys.
        addClickListeners(BTN_EDIT, BTN_CANCEL, BTN_SAVE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The id parameter is cast to Long and unboxed, so the form must be opened with a Long id;
        // loadSingle uses it to find the blacklist record.
        long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
        DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(stdRsmId);
        getModel().setValue("blareason", blacklistDy.getString("blareason"));
        // Times are shown to the minute in 24-hour form, so seconds are dropped from both
        // timestamps.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Label addSource = getControl(LABEL_ADD_SOURCE);
        Label creator = getControl(LABEL_CREATOR);
        Label createTime = getControl(LABEL_CREATE_TIME);
        Label modifier = getControl(LABEL_MODIFIER);
        Label modifyTime = getControl(LABEL_MODIFY_TIME);
        // The stored source value is turned into its enum so that the enum's name is displayed
        // instead of the raw value.
        addSource.setText(BlackListSourceEnum.getBlackListSourceEnumBySource(blacklistDy.getString("addsource")).getName());
        creator.setText(blacklistDy.getDynamicObject("creator").getString("name"));
        createTime.setText(simpleDateFormat.format(blacklistDy.getDate("createtime")));
        modifier.setText(blacklistDy.getDynamicObject("modifier").getString("name"));
        modifyTime.setText(simpleDateFormat.format(blacklistDy.getDate("modifytime")));
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs on every bind, so each bind returns the form to view mode whatever state it was in.
        getView().setVisible(false, BTN_CANCEL, BTN_SAVE);
        getView().setVisible(true, BTN_EDIT);
        getView().setEnable(false, "blareason");
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The status check comes before the key is examined, so it also applies to Cancel.
        long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
        String checkResult = StdRsmBusiAppHelper.checkBlacklistDetailPageStdRsmDataStatus(stdRsmId);
        // A non-empty message means the record can no longer be handled here. The error goes to
        // the main view, the parent view closes, sendFormAction pushes the queued actions of those
        // other views, and cancelling the event keeps click from running.
        if (ObjectUtils.isNotEmpty(checkResult)) {
            IFormView mainView = getView().getMainView();
            mainView.showErrorNotification(checkResult);
            IFormView parentView = getView().getParentView();
            parentView.close();
            getView().sendFormAction(mainView);
            getView().sendFormAction(parentView);
            evt.setCancel(true);
            return;
        }
        // Only Edit and Save require the blacklist permission; Cancel needs only the status check.
        if (StringUtils.equals(BTN_SAVE, key) || StringUtils.equals(BTN_EDIT, key)) {
            boolean hasPermission = CheckPermissionHelper.getInstance().checkBlackListPermission("0AQ3YJ2LET+U");
            if (!hasPermission) {
                // Both Edit and Save report the same permission name in the message.
                String permissionName = ResManager.loadKDString("“编辑“", "BlacklistInfoPlugin_0", "tsc-tstpm-formplugin");
                //您没有“%s”的权限。
                getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("您没有%s的权限。", "CandidateDetailPagePlugin_15", "tsc-tstpm-formplugin"), permissionName));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals(BTN_EDIT, key)) {
            getView().setVisible(false, BTN_EDIT);
            getView().setVisible(true, BTN_CANCEL, BTN_SAVE);
            getView().setEnable(true, "blareason");
        } else if (StringUtils.equals(BTN_CANCEL, key)) {
            // Unsaved changes lead to a prompt whose answer comes back to confirmCallBack under
            // the id datachange; without changes, refresh is invoked at once.
            if (getModel().getDataChanged()) {
                //数据已变更，确定放弃吗？
                ViewUtils.showDataChangedConfirm(this.getView(), getModel().getChangeDesc(), new ConfirmCallBackListener("datachange", this));
            } else {
                getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals(BTN_SAVE, key)) {
            // Save reloads the stored record and takes only the reason from the form, stamping the
            // current user id and the current time as modifier and modify time.
            long stdRsmId = (Long) getView().getFormShowParameter().getCustomParam("id");
            DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(stdRsmId);
            blacklistDy.set("blareason", getModel().getValue("blareason"));
            blacklistDy.set("modifier", RequestContext.get().getCurrUserId());
            blacklistDy.set("modifytime", new Date());
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "tstpm_blacklist", new DynamicObject[]{blacklistDy}, OperateOption.create());
            // On failure the error is shown and nothing is refreshed, so the form stays in edit
            // mode with the typed reason.
            if (operationResult.isSuccess()) {
                getView().invokeOperation("refresh");
            } else {
                getView().showErrorNotification(operationResult.getMessage());
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        //数据变更
        if (StringUtils.equals("datachange", callBackId) && StringUtils.equals("Yes", resultValue)) {
            getView().invokeOperation("refresh");
        }
    }
}
