/*
 * Edits a private talent pool. Before binding, it embeds the sharer area form in panel
 * "flexpanelap3" and caches that child page id under "tstpm_talentpoolmgt_pri". The save button
 * records the view status, runs the helper's edit or add checks, and then builds an operate option
 * from the sharer sub-view before invoking "save". The same save is repeated from confirmCallBack
 * when a "btnsave" message box is answered Yes. The option therefore always carries the sharer
 * view's state, and beforeBindData must have run for the cached page id to exist.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.base.BaseView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPriHelper;

/**
 * @description 私人人才库编辑插件
 */
public class TalentPoolMgtPriEditPlugin extends TalentPoolMgtEditPlugin {
    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The sharer area is shown in the container before data is bound, so its page id is ready
        // for every later save.
        FormShowParameter formShowParameter = FormShowHelper.createFormShowParameter("tstpm_sharer_area", "flexpanelap3", ShowType.InContainer, null);
        getView().showForm(formShowParameter);
        getPageCache().put("tstpm_talentpoolmgt_pri", formShowParameter.getPageId());

    }

    /**
     * 【保存】菜单保存
     *
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            // Starts as true, so a status that is neither EDIT nor ADDNEW skips both checks and
            // still goes on to save.
            boolean isOperation = true;
            OperationStatus status=((BaseView) this.getView()).getStatus();
            if (OperationStatus.EDIT == status) {
                // The status is written to the page cache so code handling the save can tell edit
                // from add.
                getPageCache().put("OperationStatus", OperationStatus.EDIT.toString());
                // Edit receives this plugin as well as the view and model, while add below
                // receives only the view and model.
                isOperation = TalentPoolMgtHelper.getInstance().edit(getView(), this.getModel(), this);
            } else if (OperationStatus.ADDNEW == status) {
                getPageCache().put("OperationStatus", OperationStatus.ADDNEW.toString());
                isOperation = TalentPoolMgtHelper.getInstance().add(getView(), this.getModel());
            }
            // A false result from edit or add stops the save here; saving can still resume later
            // through confirmCallBack.
            if (isOperation) {
                String pageID = this.getPageCache().get("tstpm_talentpoolmgt_pri");
                // The operate option is built from the embedded sharer view, found by the page id
                // cached in beforeBindData.
                OperateOption operateOption = talentPoolMgtPriHelper.createOperateOption(this.getView().getView(pageID));
                this.getView().invokeOperation("save", operateOption);
            }
        }
    }

    /**
     * 【保存】操作保存后处理
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Post-save handling is left to the helper, after the base class has done its own.
        talentPoolMgtPriHelper.afterDoOperation(afterDoOperationEventArgs, this.getView(), this.getModel());
    }

    /**
     * 【上级人才库】F7选择时后处理
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "parent")) {
            // The helper is given the view two levels above this form, not this form's own view.
            talentPoolMgtPriHelper.beforeF7SelectParent(beforeF7SelectEvent, this.getView().getParentView().getParentView());
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        OperationStatus status=((BaseView) this.getView()).getStatus();
        if (status == OperationStatus.VIEW) {
            // In view mode the sharer panel is disabled so the embedded sharer area cannot be
            // changed.
            getView().setEnable(false, "flexpanelapsharer");
        }
    }


    /**
     * 判断弹出界面是否是保存校验仅当前人才库下人才校验  否则继续保存
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // 判断弹出界面是否是保存也仅当前人才库下人才校验
        if (HRStringUtils.equals("btnsave", messageBoxClosedEvent.getCallBackId())) {
            // 如果点击"是"继续保存
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // Same save path as click, using the cached sharer page id.
                String pageID = this.getPageCache().get("tstpm_talentpoolmgt_pri");
                OperateOption operateOption = talentPoolMgtPriHelper.createOperateOption(this.getView().getView(pageID));
                this.getView().invokeOperation("save", operateOption);
            }
        }
    }

}
