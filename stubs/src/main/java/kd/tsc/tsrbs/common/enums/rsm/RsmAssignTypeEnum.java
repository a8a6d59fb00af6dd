// Replacement for RsmAssignTypeEnum (kd.tsc.tsrbs, a sibling module): how a resume allocation rule matches
// incoming resumes (code → name).
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmAssignTypeEnum {
    MAIL_SUBJECT("1", "按邮件主题分配，"), MAIL_ADDRESS("2", "按收件邮箱分配，");

    private final String code;
    private final String name;

    RsmAssignTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
