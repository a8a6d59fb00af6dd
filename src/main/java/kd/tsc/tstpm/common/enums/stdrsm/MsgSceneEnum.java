package kd.tsc.tstpm.common.enums.stdrsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 发消息场景：通知、邀请更新简历、分享候选人、邀请投递简历
 */
public enum MsgSceneEnum {
    SEND_NOTIFICATION("A", ResManager.loadKDString("发通知", "MsgSceneEnum_0", "tsc-tstpm-common")),
    INVITE_UPDATE_RESUME("B", ResManager.loadKDString("邀请更新简历", "MsgSceneEnum_1", "tsc-tstpm-common")),
    SHARE_CANDIDATE("C", ResManager.loadKDString("分享候选人", "MsgSceneEnum_2", "tsc-tstpm-common")),
    INVITE_DELIVERY_RESUME("D", ResManager.loadKDString("邀请投递简历", "MsgSceneEnum_3", "tsc-tstpm-common"));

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
