// Replacement for the recruiting service's MailStatusEnum (kd.tsc.tsrbs, a sibling module): the states of a
// resume-collecting mailbox (tsrbd_mailinfo.status) and the text the grid shows for each.
package kd.tsc.tsrbs.common.enums;

public enum MailStatusEnum {
    DISABLED("0", "未启用"), NORMAL("1", "正常"), ABNORMAL("2", "异常");

    private final String code;
    private final String text;

    MailStatusEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /** The text of a status code, or null for an unknown one. */
    public static String valuesOf(String code) {
        for (MailStatusEnum e : values()) {
            if (e.code.equals(code)) {
                return e.text;
            }
        }
        return null;
    }
}
