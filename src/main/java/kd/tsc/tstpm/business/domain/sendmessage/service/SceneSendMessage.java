/*
 * Builds the default message template for one recruiting scene and sends what the user finally set
 * on the template page. setParam gives two channel ids plus a localized title and body with ${...}
 * placeholders. send reads the recipients JSON from the recipient sub-page and the title, body and
 * channels from the template sub-page, then sends one message per channel that has an address.
 * Sharing goes to the users picked on the recipient page; the other scenes go to each candidate.
 * The two invitation scenes skip a candidate whose address already received the same filled-in
 * title in the minute before the batch started.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MsgSendService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 按场景发消息：通知、邀请更新简历、邀请投递发给每位候选人，分享发给选中的用户；
 * 两类邀请 1 分钟内对同一候选人不重复发送
 */
public class SceneSendMessage implements ISendMessage {

    private static final long serialVersionUID = 1L;

    private static final String PROJECT = "tsc-tstpm-business";

    /**
     * Look-back window for the duplicate check: a batch starting at time t checks records from t −
     * 60000 ms up to t.
     */
    private static final long RESEND_MILLIS = 60_000L;

    /**
     * Fixed per instance; picks the template text in setParam and the branch taken in send.
     */
    private final MsgSceneEnum scene;

    public SceneSendMessage(MsgSceneEnum scene) {
        this.scene = scene;
    }

    @Override
    public Map<String, Object> setParam(IFormView sendMessageView) {
        Map<String, Object> params = new LinkedHashMap<>();
        String yzj = String.valueOf(CfmMsgChannel.YZJ.getId());
        // Channel ids are comma-joined: YZJ plus SMS for notifications, YZJ plus email for every
        // other scene. send later splits the template page's msgchannellist field the same way.
        params.put("msgchannellist", yzj + "," + (scene == MsgSceneEnum.SEND_NOTIFICATION ? CfmMsgChannel.SMS.getId() : CfmMsgChannel.EMAIL.getId()));
        switch (scene) {
            case SEND_NOTIFICATION:
                params.put("title", ResManager.loadKDString("招聘通知", "SceneSendMessage_0", PROJECT));
                params.put("content", ResManager.loadKDString("${fullname}，您好！招聘团队有新的通知，请留意。", "SceneSendMessage_1", PROJECT));
                break;
            case INVITE_UPDATE_RESUME:
                params.put("title", ResManager.loadKDString("邀请您更新简历", "SceneSendMessage_2", PROJECT));
                params.put("content", ResManager.loadKDString("${fullname}，您好！诚邀您更新简历。", "SceneSendMessage_3", PROJECT));
                break;
            case SHARE_CANDIDATE:
                // A display placeholder only; send overwrites receivername with each user's real
                // name.
                params.put("receivername", ResManager.loadKDString("{分享收件人姓名}", "SceneSendMessage_4", PROJECT));
                params.put("title", ResManager.loadKDString("${receivername}，有候选人分享给您", "SceneSendMessage_5", PROJECT));
                params.put("content", ResManager.loadKDString("分享的候选人：${candidates}。${sharemark}", "SceneSendMessage_6", PROJECT));
                break;
            // Every scene not listed above gets the position invitation text with ${positionname}.
            default:
                params.put("title", ResManager.loadKDString("邀请您投递职位 ${positionname}", "SceneSendMessage_7", PROJECT));
                params.put("content", ResManager.loadKDString("${fullname}，您好！诚邀您投递职位 ${positionname}。", "SceneSendMessage_8", PROJECT));
                break;
        }
        return params;
    }

    @Override
    public boolean send(IFormView sendMessageView) {
        // The page ids of both sub-pages must already be in this view's page cache.
        IFormView recipientView = sendMessageView.getView(sendMessageView.getPageCache().get("tstpm_recipients"));
        IFormView templateView = sendMessageView.getView(sendMessageView.getPageCache().get("cfgmsgintegrate_pageid"));
        List<Recipient> recipients = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        // Counts all parsed candidates, before any are skipped or sent.
        sendMessageView.getPageCache().put("totalNum", String.valueOf(recipients.size()));
        String title = (String) templateView.getModel().getValue("title");
        String content = (String) templateView.getModel().getValue("content");
        List<CfmMsgChannel> channels = new ArrayList<>();
        // Blank pieces and ids that getById does not know are dropped, so "1,,99" keeps only
        // channel 1 when 99 is unknown.
        for (String id : String.valueOf(templateView.getModel().getValue("msgchannellist")).split(",")) {
            if (!id.trim().isEmpty() && CfmMsgChannel.getById(Long.valueOf(id.trim())) != null) {
                channels.add(CfmMsgChannel.getById(Long.valueOf(id.trim())));
            }
        }
        // A new map filled from the template page's custom params, so the per-recipient puts below
        // do not touch the page's parameters; a value carries over to the next recipient until it
        // is overwritten.
        Map<String, Object> variables = new LinkedHashMap<>(templateView.getFormShowParameter().getCustomParams());
        int sent = 0;
        if (scene == MsgSceneEnum.SHARE_CANDIDATE) {
            // Candidate names are joined with "、", so A and B give "A、B". sharemark defaults to
            // empty so ${sharemark} always has a value.
            variables.put("candidates", recipients.stream().map(Recipient::getName).collect(Collectors.joining("、")));
            variables.putIfAbsent("sharemark", "");
            DynamicObjectCollection users = (DynamicObjectCollection) recipientView.getModel().getValue("mulbasedatafield");
            for (DynamicObject link : users) {
                // Each row of the multi-select base-data field holds the chosen user under
                // fbasedataid.
                DynamicObject user = link.getDynamicObject("fbasedataid");
                variables.put("receivername", user.getString("name"));
                sent += sendAll(channels, user.getString("email"), user.getString("phone"), title, content, variables);
            }
            // No duplicate check applies to sharing; true once any message went to any user.
            return sent > 0;
        }
        List<String> sendRecently = new ArrayList<>();
        // One start time for the whole batch. Since the check only looks before start, messages
        // sent earlier in this same loop never make a later candidate count as recent.
        Date start = new Date();
        for (Recipient recipient : recipients) {
            variables.put("fullname", recipient.getName());
            // The subject compared is the title filled with this candidate's variables, so a
            // different name or position gives a different subject. Notifications are never
            // checked.
            if (scene != MsgSceneEnum.SEND_NOTIFICATION && isSentRecently(recipient, MsgSendService.fill(title, variables), start)) {
                sendRecently.add(String.valueOf(recipient.getId()));
                continue;
            }
            // A candidate with neither email nor phone adds 0 and is not listed as recent either.
            sent += sendAll(channels, recipient.getEmail(), recipient.getPhone(), title, content, variables);
        }
        // Skipped ids go to the template page's cache comma-joined. The key is removed when the
        // list is empty, so ids from an earlier send are not left behind.
        if (sendRecently.isEmpty()) {
            templateView.getPageCache().remove("sendRecently");
        } else {
            templateView.getPageCache().put("sendRecently", String.join(",", sendRecently));
        }
        // False only when no message went out and no candidate was skipped as recent.
        return sent > 0 || !sendRecently.isEmpty();
    }

    /**
     * 每种通知方式发一条：邮件发到邮箱，短信与云之家发到手机号；没有地址的方式不发
     */
    private static int sendAll(List<CfmMsgChannel> channels, String email, String phone, String title, String content,
            Map<String, Object> variables) {
        // Counts messages, not people: a candidate with both addresses on YZJ and email adds 2.
        int sent = 0;
        for (CfmMsgChannel channel : channels) {
            // Email goes to the email address; every other channel, such as SMS and YZJ, goes to
            // the phone number.
            String receiver = channel == CfmMsgChannel.EMAIL ? email : phone;
            if (receiver != null && !receiver.isEmpty()) {
                MsgSendService.send(channel.getCode(), receiver, title, content, variables);
                sent++;
            }
        }
        return sent;
    }

    private static boolean isSentRecently(Recipient recipient, String subject, Date start) {
        // The window is [start − 60000 ms, start).
        Date since = new Date(start.getTime() - RESEND_MILLIS);
        List<String> receivers = new ArrayList<>();
        for (String receiver : new String[]{recipient.getEmail(), recipient.getPhone()}) {
            if (receiver != null && !receiver.isEmpty()) {
                receivers.add(receiver);
            }
        }
        // A candidate with no address is never treated as recent. Otherwise any record to either
        // address with the same subject inside the window counts.
        return !receivers.isEmpty() && ORM.exists("tsrbd_msgrecord", new QFilter[]{new QFilter("receiver", "in", receivers),
                new QFilter("subject", "=", subject), new QFilter("sendtime", ">=", since), new QFilter("sendtime", "<", start)});
    }
}
