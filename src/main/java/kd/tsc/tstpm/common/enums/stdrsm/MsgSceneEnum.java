/*
 * Describes the four scenes for messaging candidates, each with a one-letter code, a display name,
 * a recipient panel form and a button number. The names are localized once, when the enum is
 * initialized, while the panel titles are looked up on every call. As a result, getPopupPageName
 * mixes the two.
 */
package kd.tsc.tstpm.common.enums.stdrsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 给候选人发消息的场景
 */
public enum MsgSceneEnum {
    /**
     * A and B share the form tstpm_recipients; only C and D have their own recipient forms.
     */
    SEND_NOTIFICATION("A", ResManager.loadKDString("发通知", "MsgSceneEnum_0", "tsc-tstpm-common"),
            "tstpm_recipients", "btn_sendntfc"),
    INVITE_UPDATE_RESUME("B", ResManager.loadKDString("邀请更新简历", "MsgSceneEnum_1", "tsc-tstpm-common"),
            "tstpm_recipients", "btn_invite"),
    SHARE_CANDIDATE("C", ResManager.loadKDString("分享候选人", "MsgSceneEnum_2", "tsc-tstpm-common"),
            "tstpm_sharerecipients", "btn_share"),
    INVITE_DELIVERY_RESUME("D", ResManager.loadKDString("邀请投递简历", "MsgSceneEnum_3", "tsc-tstpm-common"),
            "tstpm_inviterecipients", "btn_invitedelivery");

    private final String value;

    private final String name;

    private final String recipientFormId;

    private final String btnNum;

    MsgSceneEnum(String value, String name, String recipientFormId, String btnNum) {
        this.value = value;
        this.name = name;
        this.recipientFormId = recipientFormId;
        this.btnNum = btnNum;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * 场景的收件人面板页面
     */
    public String getRecipientFormId() {
        return recipientFormId;
    }

    /**
     * 收件人面板标题，%s 为人数
     */
    public String getCandidateFlexName() {
        // Ignores the scene: every constant returns the same template, and the caller fills %s
        // with the count, so 3 gives 候选人(3).
        return ResManager.loadKDString("候选人(%s)", "MsgSceneEnum_4", "tsc-tstpm-common");
    }

    /**
     * 全部收件人弹窗的标题
     */
    public String getPopupPageName() {
        // Appends the suffix to the scene name; for example, SHARE_CANDIDATE gives 分享候选人-全部候选人 in
        // the default language.
        return name + ResManager.loadKDString("-全部候选人", "MsgSceneEnum_5", "tsc-tstpm-common");
    }

    /**
     * 候选人激活信息中记下的操作（按钮）
     */
    public String getBtnNum() {
        return btnNum;
    }
}
