// Replacement for the recruiting base data's CfmMsgChannel (kd.tsc.tsrbd, a sibling module): the message channels,
// each with the id that a template's msgchannellist holds and the channel code the message recorder writes.
package kd.tsc.tsrbd.common.enums;

public enum CfmMsgChannel {
    YZJ(1L, "yzj", "云之家"), EMAIL(2L, "email", "邮件"), SMS(3L, "sms", "短信");

    private final Long id;
    private final String code;
    private final String name;

    CfmMsgChannel(Long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public static CfmMsgChannel getById(Long channelId) {
        for (CfmMsgChannel channel : values()) {
            if (channel.id.equals(channelId)) {
                return channel;
            }
        }
        return null;
    }

    public static String getNameByChannelId(Long channelId) {
        CfmMsgChannel channel = getById(channelId);
        return channel == null ? String.valueOf(channelId) : channel.name;
    }
}
