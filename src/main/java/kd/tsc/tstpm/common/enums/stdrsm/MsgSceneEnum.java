package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 消息场景
 */
public enum MsgSceneEnum {
    SEND_NOTIFICATION("A", "发通知"),
    INVITE_UPDATE_RESUME("B", "邀请更新简历"),
    SHARE_CANDIDATE("C", "分享候选人"),
    INVITE_DELIVERY_RESUME("D", "邀请投递简历");

    private final String value;
    private final String name;

    MsgSceneEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
