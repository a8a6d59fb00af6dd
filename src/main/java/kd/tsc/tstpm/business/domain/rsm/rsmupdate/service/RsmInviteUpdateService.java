/*
 * Drives the invitation page. setDataModel fills the page from the resume, and
 * initOpenMsgTempFormParams prepares the email template page. submitAndSendEmail sends the mail
 * using what the user edited there, saves the invitation record and marks the resume invited, so
 * that InviteUpdateService.findInvitedRsm accepts its link. Before submitting, the template page
 * must already be shown, with its page id cached under temp_pageid and the link set as its custom
 * parameter link.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MsgSendService;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

/**
 * 邀请候选人更新简历：邀请页面与邀请邮件
 */
public class RsmInviteUpdateService {

    private static final String PROJECT = "tsc-tstpm-business";

    private RsmInviteUpdateService() {
    }

    public static void setDataModel(IFormView view, DynamicObject rsm) {
        IDataModel model = view.getModel();
        model.setValue("rsm", rsm);
        model.setValue("fullname", rsm.getString("fullname"));
        model.setValue("email", rsm.getString("email"));
    }

    /**
     * 邮件模板页面的参数：渠道、收件人、主题、带 ${fullname}、${link} 变量的正文及变量值
     */
    public static Map<String, Object> initOpenMsgTempFormParams(DynamicObject rsm, String link) {
        // The LinkedHashMap keeps the parameters in insertion order. Title and content are
        // localized defaults that the user can still change on the template page;
        // beforeCloseDoOpCheck asks before such changes are discarded.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("msgchannellist", "email");
        params.put("receiver", rsm.getString("email"));
        params.put("receivername", rsm.getString("fullname"));
        params.put("title", ResManager.loadKDString("邀请您更新简历", "RsmInviteUpdateService_0", PROJECT));
        params.put("content", ResManager.loadKDString("${fullname}，您好！请通过以下链接更新您的简历：${link}",
                "RsmInviteUpdateService_1", PROJECT));
        params.put("fullname", rsm.getString("fullname"));
        params.put("link", link);
        return params;
    }

    /**
     * 按模板页面的内容发送邀请邮件，记录邀请（简历更新状态为“已邀请”），提示结果后关闭
     */
    public static void submitAndSendEmail(IFormView view, ConfirmCallBackListener listener) {
        IFormView templateView = view.getView(view.getPageCache().get("temp_pageid"));
        IDataModel template = templateView.getModel();
        Map<String, Object> variables = new LinkedHashMap<>();
        // Variable values come from the template page as edited, namely the receiver name field
        // and the link custom parameter, not from the resume.
        variables.put("fullname", template.getValue("receivername"));
        variables.put("link", templateView.getFormShowParameter().getCustomParam("link"));
        String receiver = (String) template.getValue("receiver");
        // The mail is sent before anything is saved, so if a later save fails, the mail has
        // already gone out.
        MsgSendService.send("email", receiver, (String) template.getValue("title"), (String) template.getValue("content"),
                variables);
        IDataModel model = view.getModel();
        // The receiver actually used, the link and the send time are written to this page's model
        // and saved as the invitation record.
        model.setValue("email", receiver);
        model.setValue("link", variables.get("link"));
        model.setValue("sendtime", new Date());
        SaveServiceHelper.saveOperate("save", view.getEntityId(), new DynamicObject[] {model.getDataEntity()},
                OperateOption.create());
        // The resume is reloaded by the id of the rsm reference, and only its status is changed
        // and saved. Setting STATUS_INVITED also reopens a resume that was already updated, so its
        // unexpired links are accepted again.
        DynamicObject rsm = RsmHelper.findOne(model.getDataEntity().getDynamicObject("rsm").getLong("id"));
        rsm.set("updatestatus", InviteUpdateService.STATUS_INVITED);
        SaveServiceHelper.saveOperate("save", "tstpm_srrsm", new DynamicObject[] {rsm}, OperateOption.create());
        String msg = ResManager.loadKDString("邀请邮件已发送至 %s。", "RsmInviteUpdateService_2", PROJECT);
        view.showConfirm(String.format(msg, receiver), MessageBoxOptions.OK, listener);
    }
}
