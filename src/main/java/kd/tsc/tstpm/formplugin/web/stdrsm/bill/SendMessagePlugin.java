/*
 * Drives a send-message dialog that embeds two child pages, a recipient list and a
 * message-template panel, and sends through a scene-specific ISendMessage. afterBindData builds
 * both pages and stores their page ids, the recipients and the serialized sender in the page
 * cache. All later handlers depend on those keys, so nothing here works before that has run. A
 * send-button click is first validated by scene and may be cancelled or diverted to a confirm box.
 * Then sendMessage restores the sender, sends, and either closes the dialog or reports partial
 * failures. beforeClosed asks for confirmation when either child page has unsaved changes.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.business.domain.sendmessage.service.ISendMessage;
import kd.tsc.tstpm.business.domain.sendmessage.service.SendMessageFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tstpm.common.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 发送信息插件
 */
public class SendMessagePlugin extends HRDynamicFormBasePlugin {
    /**
     * Used only to log the parameter map handed to the template page.
     */
    private static final Log logger = LogFactory.getLog(SendMessagePlugin.class);

    /**
     * 已经处理完对话框的关闭弹窗,解决对话框的无限触发
     */
    private boolean isConfirmClose = false;

    /**
     * 需要校验云之家通道的场景
     */
    public static final String NEED_CHECK_YZJ_SCENES = "ABC";
    /**
     * 需要校验邮件通道的场景
     */
    public static final String NEED_CHECK_EMAIL_SCENES = "BC";

    /**
     * Key of the shared-recipients field on the recipients page; scene C refuses to send while it
     * holds no entries.
     */
    private static final String SHARE_RECIPIENTS = "mulbasedatafield";


    /**
     * Registers the toolbar so its buttons reach beforeItemClick and itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        //工具栏按钮事件
        this.addItemClickListeners("toolbarap");
    }


    /**
     * Each data bind rebuilds both child pages and refreshes their cached page ids.
     */
    @Override
    public void afterBindData(EventObject e) {
        loadPage();
    }

    /**
     * Runs the pre-send checks for btn_send; any failed check cancels the event so itemClick does
     * not send.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Scene code comes from the "cfgMsgScene" custom parameter; Enum.valueOf throws if it is
        // null or names no constant, and this runs for every toolbar item.
        final MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        if ("btn_send".equals(itemKey)) {
            // 场景C必须要添加分享收件人
            if (HRStringUtils.equals("C", msgSceneEnum.getValue())) {
                // The recipients page is located through the page id that loadRecipientsPage
                // cached.
                final IFormView recipientView = this.getView().getView(getView().getPageCache().get("tstpm_recipients"));
                final DynamicObjectCollection collection = (DynamicObjectCollection) recipientView.getModel().getValue(SHARE_RECIPIENTS);
                // The cancel here does not stop the checks below, so further tips may follow in
                // the same click.
                if (collection.size() == 0) {
                    evt.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“分享收件人”。", "SendMessagePlugin_10", "tsc-tstpm-formplugin"));
                    recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("值不能为空", "SendMessagePlugin_11", "tsc-tstpm-formplugin"), SHARE_RECIPIENTS));
                    this.getView().sendFormAction(recipientView);
                }
            }
            /**
             * 场景D走邀请投递的校验
             */
            if (StringUtils.equals("D",msgSceneEnum.getValue())){
                // Scene D runs its own chain: position, both channel checks, then the
                // similar-candidate check.
                doCheckInviteDelivery(evt);
            }else {
                /**
                 * 需要有云之家通道才能发送的场景检查
                 */
                if(NEED_CHECK_YZJ_SCENES.contains(msgSceneEnum.getValue())&& !checkYZJ(evt)){
                    // A failed YZJ check returns before checkChannelEnable, so at most one channel
                    // tip is shown.
                    return;
                }else if(NEED_CHECK_EMAIL_SCENES.contains(msgSceneEnum.getValue())){
                    checkEmail(evt);
                }
            }
            // Runs after the scene checks even when one of them already cancelled the event.
            this.checkChannelEnable(evt);
        }
    }

    /**
     * Blocks sending when any selected notification channel is disabled, listing all disabled
     * channel names in one tip.
     */
    private void checkChannelEnable(BeforeItemClickEvent evt) {
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        String msgChannelStr = msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        // No selected channels means nothing to check, so the event is left as is.
        if(msgChannelStr == null || msgChannelStr.length() < 1){
            return;
        }
        String[] msgChannels = msgChannelStr.split(",");
        Map<Long, Boolean> channelEnableMap = Maps.newHashMapWithExpectedSize(1);
        if (msgChannels != null && msgChannels.length > 0) {
            // Empty segments are dropped before parsing, e.g. "12,,34" yields [12, 34]; a
            // non-numeric segment makes parseLong throw.
            List<Long> msgChannelIdList = Arrays.stream(msgChannels).filter(msgChannel -> msgChannel.length() > 0)
                    .map(msgChannel -> Long.parseLong(msgChannel)).collect(Collectors.toList());
            channelEnableMap = CfgMsgTemplateHelper.batchQueryChannelEnable(msgChannelIdList);

        }
        StringBuilder disabledChannelNameSB = new StringBuilder();

        // Names of disabled channels are joined with '、'; for {1:true, 2:false, 3:false} the text
        // is name(2)、name(3), in map iteration order.
        for(Map.Entry<Long, Boolean> entry : channelEnableMap.entrySet()){
            Long channelId = entry.getKey();
            Boolean enable = entry.getValue();
            if(!enable) {
                String channelName = CfmMsgChannel.getNameByChannelId(channelId);
                if(disabledChannelNameSB.length() < 1) {
                    disabledChannelNameSB.append(channelName);
                } else {
                    disabledChannelNameSB.append('、').append(channelName);
                }
            }
        }
        if(disabledChannelNameSB.length()>0){
            this.getView().showTipNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("通知方式%s已禁用，请重新选择。","SendMessagePlugin_9",
                            "tsc-tstpm-formplugin"),disabledChannelNameSB.toString()));
            evt.setCancel(true);
        }
    }


    /**
     * Cancels when a required field or channel is missing; otherwise checkSimilar decides whether
     * to cancel and ask first.
     */
    private void doCheckInviteDelivery(BeforeItemClickEvent evt) {
        if(!checkFieldValue(evt)){
            evt.setCancel(true);
            return;
        }
        checkSimilar(evt);
    }

    /**
     * A true result from validMsgChannelContainsYZJ is what marks the check failed: the click is
     * cancelled and false returned.
     */
    private boolean checkYZJ(BeforeItemClickEvent evt) {
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        boolean validMsgChannel = CfgMsgFormService.validMsgChannelContainsYZJ(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification("请按要求填写“通知方式”。");
            return false;
        }
        return true;
    }


    /**
     * Same pattern as checkYZJ but with validMsgChannel; returns false after cancelling so
     * checkFieldValue can stop.
     */
    private boolean checkEmail(BeforeItemClickEvent evt){
        IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
        boolean validMsgChannel = CfgMsgFormService.validMsgChannel(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification("请按要求填写“通知方式”。");
            return false;
        }
        return true;
    }

    /**
     * Finds recipients that are mutually similar and, if any exist, cancels the send and asks the
     * user to confirm. The answer comes back to closedCallBack under "similarbox".
     */
    private void checkSimilar(BeforeItemClickEvent evt) {
        final IFormView recipientView = this.getView().getView(getView().getPageCache().get("tstpm_recipients"));
        //获取收件人
        List<Recipient> recipientList = JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        List<Long> stdRsmIdList = recipientList.stream().map((recipient) -> recipient.getId()).collect(Collectors.toList());
        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(stdRsmIdList);
        Map<Long, List<Long>> similarListEachOther = SimilarServiceHelper.querySimilarListEachOther(stdRsmIdList);
        final String title = ResManager.loadKDString("以下为疑似候选人，发送后可能会造成重复邀请，是否继续发送？", "SendMessagePlugin_3", "tsc-tstpm-formplugin");
        final String msgDetailTitle = ResManager.loadKDString("互为疑似候选人：", "SendMessagePlugin_4", "tsc-tstpm-formplugin");
        // Each similar group adds two entries, a group title and a name line, hence the size
        // estimate of twice the resume count.
        final List<String> msgDetailList = Lists.newArrayListWithExpectedSize(stdRsmMap.size() * 2);
        for (Map.Entry<Long, List<Long>> entry : similarListEachOther.entrySet()) {
            msgDetailList.add(msgDetailTitle);
            final Long key = entry.getKey();
            final List<Long> value = entry.getValue();
            // Puts the key resume first in the list returned by the helper, so a group reads key,
            // then its similar ones. The list is modified in place.
            value.add(0, key);
            StringBuilder similarMsg = new StringBuilder();
            for (int i = 0; i < value.size(); i++) {
                // Each similar id is looked up in stdRsmMap, which was built from the recipient
                // ids; an id missing there would give null here.
                DynamicObject stdRsm = stdRsmMap.get(value.get(i));
                String name = stdRsm.getString("fullname");
                String number = stdRsm.getString("number");
                similarMsg.append(name).append('(').append(number).append(')');
                // Entries are separated by '、' and the group ends with '；', e.g. A(001)、B(002)；.
                if (i == (value.size() - 1)) {
                    similarMsg.append('；');
                } else {
                    similarMsg.append('、');
                }
            }
            msgDetailList.add(similarMsg.toString());
        }
        // With no similar pairs the event stays uncancelled and itemClick sends directly.
        if (similarListEachOther.size() > 0) {
            evt.setCancel(true);
            final CloseCallBack closeCallBack = new CloseCallBack(this, "similarbox");
            ViewUtils.openOptionBox(this.getView(), closeCallBack, title, msgDetailList, MessageBoxOptions.OKCancel);
        }
    }

    /**
     * 校验字段数据是否合法
     */
    private boolean checkFieldValue(BeforeItemClickEvent evt){
        // Position must be chosen first; the tip is shown on the recipients page, and
        // sendFormAction pushes that child's update to the client.
        final IFormView recipientView = this.getView().getView(getView().getPageCache().get("tstpm_recipients"));
        String position = (String) recipientView.getModel().getValue("addposition");
        if (StringUtils.isEmpty(position)){
            this.getView().showTipNotification("请按要求填写“添加职位”。");
            recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip("值不能为空","addposition"));
            this.getView().sendFormAction(recipientView);
            return false;
        }
        // The channel checks run only after the position is present, and each cancels the event
        // itself on failure.
        if (!checkYZJ(evt)){
            return false;
        }
        if (!checkEmail(evt)){
            return false;
        }
        return true;
    }


    /**
     * Sending happens here only for btn_send, relying on beforeItemClick having cancelled the
     * event when a check failed.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtils.equals("btn_send", itemKey)) {
            sendMessage();
        }
    }


    /**
     * Handles the two option boxes this plugin opens, matched by the action ids given to their
     * CloseCallBack.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        final String actionId = closedCallBackEvent.getActionId();
        final Object returnData = closedCallBackEvent.getReturnData();
        if (StringUtils.equals("similarbox", actionId)) {
            // Any non-null return from the similar box is treated as consent and triggers the send
            // skipped in beforeItemClick.
            if (null != returnData) {
                sendMessage();
            }
        } else if (StringUtils.equals("inprocessbox", actionId)) {
            // After the result summary box closes, the flag lets the dialog close without the
            // unsaved-changes check.
            this.isConfirmClose = true;
            this.getView().close();
        }
    }

    /**
     * Cancels closing and shows a confirm box when either child page has changes. The text merges
     * the template page's change description with the names of changed recipient fields.
     */
    public void beforeClosed(BeforeClosedEvent e) {
        // Set only just before a close this plugin starts itself, so the user is not asked twice.
        if(isConfirmClose) {
            return;
        }
        final String msgTemplatePageId = getPageCache().get("cfgmsgintegrate_pageid");
        final String recipientsPageId = getPageCache().get("tstpm_recipients");
        final IDataModel recipientsModel = this.getView().getView(recipientsPageId).getModel();
        final IDataModel msgTemplateModel = this.getView().getView(msgTemplatePageId).getModel();
        final boolean recipientsDataChanged = recipientsModel.getDataChanged();
        final boolean msgTemplateDataChanged = msgTemplateModel.getDataChanged();
        String msgDetail = "";
        StringBuilder changeDescRecipientView = new StringBuilder();
        if(recipientsDataChanged) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) customParams.get("cfgMsgScene"));
            // Comma- or otherwise-joined names of changed fields kept by the recipients page; only
            // substrings "candidate" and "addposition" are looked for.
            String changedFields = this.getView().getView(recipientsPageId).getPageCache().get("datachangedfields");

            if(changedFields.contains("candidate")) {
                // The candidate label is the scene's flexible name with its "(%s)" placeholder
                // removed.
                changeDescRecipientView.append('：')
                        .append(msgSceneEnum.getCandidateFlexName().replace("(%s)",""));
            }
            if(changedFields.contains("addposition")) {
                if(changeDescRecipientView.length() > 0) {
                    changeDescRecipientView.append('，');
                } else {
                    changeDescRecipientView.append('：');
                }
                // Parts are joined with '，' after a leading '：', e.g. "：Candidate，Position".
                changeDescRecipientView.append(recipientsModel.getProperty("addposition").getDisplayName());
            }
        }

        // Both changed: every '：' in the template's description is replaced by the recipient part
        // plus '，', placing the recipient fields first in each list.
        if(recipientsDataChanged && msgTemplateDataChanged) {
            changeDescRecipientView.append('，');
            msgDetail = msgTemplateModel.getChangeDesc().replaceAll("：", changeDescRecipientView.toString());
        } else if(recipientsDataChanged && !msgTemplateDataChanged) {
            // Only recipients changed: a header-fields label is put in front, giving e.g.
            // "label：Candidate，Position".
            changeDescRecipientView.insert(0, ResManager.loadKDString("单据头变动字段", "SendMessagePlugin_2", "tsc-tstpm-formplugin"));
            msgDetail = changeDescRecipientView.toString();
        } else if(!recipientsDataChanged && msgTemplateDataChanged) {
            msgDetail = msgTemplateModel.getChangeDesc();
        }

        // An empty detail means nothing changed, so the close goes ahead.
        if(StringUtils.isNotEmpty(msgDetail)) {
            e.setCancel(true);
            showDataChangedConfirm(msgDetail);

        }
    }

    /**
     * "datachanged" comes from showDataChangedConfirm, where Yes is the relabelled exit button.
     * Closing then sets the flag so beforeClosed does not ask again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        final String resultValue = messageBoxClosedEvent.getResultValue();
        if("datachanged".equals(callBackId)) {
            if(StringUtils.equals("Yes",resultValue)) {
                this.isConfirmClose = true;
                this.getView().close();
            }
        } else if("resultMsg".equals(callBackId)) {
            // For a "resultMsg" confirm, only Cancel closes the dialog.
            if(StringUtils.equals("Cancel",resultValue)) {
                this.isConfirmClose = true;
                this.getView().close();
            }
        }
    }

    /**
     * Sends with the sender restored from the page cache. On success it updates the resumes, then
     * closes on full success or shows the failure summary.
     */
    private void sendMessage() {
        // The base64 value is the one loadMessageTempatePage stored; a missing key leaves nothing
        // to restore.
        final ISendMessage sendMessage = (ISendMessage) SerializationUtils.deSerializeFromBase64(getPageCache().get("isendmessage"));

        final MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));

        // A false result leaves the dialog open with no further action here.
        boolean sendSuccess = sendMessage.send(this.getView());
        if(sendSuccess) {
            updateStdRsmActivationInfo(msgSceneEnum);
            IFormView msgIntegrateView = this.getView().getView(getPageCache().get("cfgmsgintegrate_pageid"));
            final String sendRecentlyIds = msgIntegrateView.getPageCache().get("sendRecently");
            String inProcessMsgTitle = this.getView().getPageCache().get("inProcessMsgTitle");
            // Full success means no in-process title in this view's cache and no ids under
            // "sendRecently" in the template page's cache.
            if(null == inProcessMsgTitle && !StringUtils.isNotEmpty(sendRecentlyIds)) {
                /* 全部发送成功，提示后关闭当前页面 */
                IFormView parentView = this.getView().getParentView();
                parentView.showSuccessNotification(ResManager.loadKDString("发送成功", "SendMessagePlugin_0", "tsc-tstpm-formplugin"));
                this.isConfirmClose = true;
                // The success tip is shown on the parent view, so its action is pushed explicitly
                // before this dialog closes.
                this.getView().sendFormAction(parentView);
                this.getView().close();
            }else {
                showInProcessMsgBox(inProcessMsgTitle,sendRecentlyIds);
            }
        }
    }

    /**
     * Ids are de-duplicated before the scene's button number is applied to each resume.
     */
    private void updateStdRsmActivationInfo(MsgSceneEnum msgSceneEnum) {
        String recipientsPageId = this.getView().getPageCache().get("tstpm_recipients");
        IFormView recipientsView = this.getView().getView(recipientsPageId);
        List<Recipient> recipientList = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        List<Long> stdRsmIds = recipientList.stream().map(recipient -> recipient.getId()).distinct().collect(Collectors.toList());
        StandardResumeDataHelper.updateStdRsmActivationInfo(msgSceneEnum.getBtnNum(), stdRsmIds);
    }

    /**
     * Builds the "sent x, succeeded y, failed z" summary. Failures are the in-process count, the
     * number of recent ids, or both. Closing the box sends the result to closedCallBack as
     * "inprocessbox".
     */
    private void showInProcessMsgBox(String inProcessMsgTitle,String sendRecentlyIds) {
        /* 发送失败原因的分组标题 */
        String inProcessMsgDetailTitle = ResManager.loadKDString("以下收件人对应的职位，招聘进行中或被淘汰：","SendMessagePlugin_6","tsc-tstpm-formplugin");
        String sendRecentlyMsgDetailTitle = ResManager.loadKDString("1min内请勿重复发送，请稍后再试：","SendMessagePlugin_7","tsc-tstpm-formplugin");
        /* 职位招聘进行中或被淘汰的收件人明细 */
        final String inProcessMsgDetail = this.getView().getPageCache().get("inProcessMsgDetail");
        String msgTitle = "";
        List<String> msgDetaiList = Lists.newArrayListWithExpectedSize(5);
        msgDetaiList.add(ResManager.loadKDString("发送失败原因：","SendMessagePlugin_5","tsc-tstpm-formplugin"));
        // This title's resource is loaded from the business module's bundle, unlike the other
        // strings here.
        String title = ResManager.loadKDString("共发送%s个候选人，发送成功%s条，发送失败%s条。","SendMessagePlugin_8","tsc-tstpm-business");
        // totalNum must be cached as an integer string or parseInt throws.
        int totalNum = Integer.parseInt(this.getView().getPageCache().get("totalNum"));
        if(null != inProcessMsgTitle && StringUtils.isNotEmpty(sendRecentlyIds)){
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            int length = sendRecentlyIds.split(",").length;
            // E.g. total 10, inProcessNum 2, recent ids "5,7,9": failures 2+3 = 5 and successes
            // 10-5 = 5.
            msgTitle = String.format(title ,totalNum,totalNum-(inProcessNum+length),inProcessNum+length);
            msgDetaiList.add(inProcessMsgDetailTitle);
            msgDetaiList.add(inProcessMsgDetail);
            msgDetaiList.add(sendRecentlyMsgDetailTitle);
            msgDetaiList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        } else if(null != inProcessMsgTitle) {
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            msgTitle = String.format(title ,totalNum,totalNum-inProcessNum,inProcessNum);
            msgDetaiList.add(inProcessMsgDetailTitle);
            msgDetaiList.add(inProcessMsgDetail);
        } else if(StringUtils.isNotEmpty(sendRecentlyIds)) {
            int length = sendRecentlyIds.split(",").length;
            msgTitle = String.format(title ,totalNum,totalNum-length,length);
            msgDetaiList.add(sendRecentlyMsgDetailTitle);
            msgDetaiList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        }
        final CloseCallBack closeCallBack = new CloseCallBack(this, "inprocessbox");
        ViewUtils.openOptionBox(this.getView(), closeCallBack, msgTitle, msgDetaiList, MessageBoxOptions.OK);
    }


    /** 获取1min内发送过邀请的人名 */
    private String getSendRecentlyMsgDetail(String sendRecentlyIds) {
        String[] sendRecentlyIdArray = sendRecentlyIds.split(",");
        List<Long> sendRecentlyIdList = Lists.newArrayListWithCapacity(sendRecentlyIdArray.length);
        for(String sendRecentlyId : sendRecentlyIdArray) {
            sendRecentlyIdList.add(Long.valueOf(sendRecentlyId));
        }
        // An id with no resume in the result map yields null and fails at getString.
        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(sendRecentlyIdList);
        StringBuilder msgDetail = new StringBuilder();
        for(int i = 0; i < sendRecentlyIdList.size(); i++) {
            DynamicObject stdRsm = stdRsmMap.get(sendRecentlyIdList.get(i));
            String name = stdRsm.getString("fullname");
            String number = stdRsm.getString("number");
            msgDetail.append(name).append('(').append(number).append(')');
            if (i == (sendRecentlyIdList.size() - 1)) {
                msgDetail.append('。');
            } else {
                msgDetail.append('、');
            }
        }
        return msgDetail.toString();
    }

    //页面显示操作
    private void loadPage() {
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) customParams.get("cfgMsgScene"));
        List<Long> stdRsmIdList = (List<Long>) customParams.get("stdRsmIdList");
        List<DynamicObject> stdRsmList = Lists.newArrayListWithCapacity(stdRsmIdList.size());

        // Only the listed fields are queried; the id is read below as well.
        DynamicObject[] dysTemp = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList,"fullname, phone, photo, email");
        // Reorders the query results to follow stdRsmIdList. Ids with no row are dropped, and a
        // repeated id adds its row again.
        stdRsmIdList.forEach((stdRsmId) ->{
            Arrays.stream(dysTemp).filter(dynamicObject -> stdRsmId == dynamicObject.getLong("id")).forEach(dynamicObject -> {
                stdRsmList.add(dynamicObject);
            });
        } );

        /** 加载收件人页面 */
        loadRecipientsPage(stdRsmList,msgSceneEnum);

        /** 加载消息模板面板 */
        loadMessageTempatePage(msgSceneEnum);
    }

    /**
     * Shows the scene's recipient form inside "flexpanelap", passing the recipients as a custom
     * parameter.
     */
    private void loadRecipientsPage(List<DynamicObject> stdRsmList, MsgSceneEnum msgSceneEnum) {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        formShowParameter.setFormId(msgSceneEnum.getRecipientFormId());
        List<Recipient> recipientList = Lists.newArrayListWithExpectedSize(stdRsmList.size());
        stdRsmList.forEach((dynamicObject) -> {
            this.createRecipient(recipientList, dynamicObject);
        });
        // This view keeps its own JSON copy, while the send-time readers use the recipients page's
        // cache.
        getPageCache().put("recipients",JSON.toJSONString(recipientList));
        formShowParameter.setCustomParam("recipients", recipientList);
        // The page id is known before showForm and is cached so later handlers can find this child
        // view.
        getView().getPageCache().put("tstpm_recipients", formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    /**
     * Builds one Recipient from a resume row; the constructor order is photo, name, id, phone,
     * email.
     */
    private void createRecipient(List<Recipient> recipientList, DynamicObject dynamicObject) {
        String name = dynamicObject.getString("fullname");
        Long id = dynamicObject.getLong("id");
        String photo = dynamicObject.getString("photo");
        String phone = dynamicObject.getString("phone");
        String email = dynamicObject.getString("email");
        recipientList.add(new Recipient(photo, name, id, phone, email));
    }


    /**
     * Shows the template panel in "flexpanelap1" and creates the scene's sender, whose setParam
     * supplies that panel's parameters.
     */
    private void loadMessageTempatePage(MsgSceneEnum msgSceneEnum) {
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        ISendMessage sendMessage = SendMessageFactory.createMsgScene(msgSceneEnum);
        // Serialized into the cache so sendMessage can restore the same sender on a later click.
        getPageCache().put("isendmessage", SerializationUtils.serializeToBase64(sendMessage));

        final Map<String, Object> paramMap = sendMessage.setParam(this.getView());
        logger.info("SendMessagePlugin.loadMessageTempatePage.paramMap:[{}]", paramMap);
        formShowParameter.setCustomParams(paramMap);
        final String pageId = formShowParameter.getPageId();
        // Read under this key by every channel check, by sendMessage and by beforeClosed.
        getPageCache().put("cfgmsgintegrate_pageid", pageId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Relabels Cancel as "back to edit" and Yes as "exit"; the "datachanged" id ties the answer to
     * confirmCallBack.
     */
    private void showDataChangedConfirm(String msgDetail) {
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑","BillView_0","bos-form-mvc"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),ResManager.loadKDString("直接退出","BillView_1","bos-form-mvc"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachanged", this);
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc", new Object[0]);
        this.getView().showConfirm(msg, msgDetail, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

}
