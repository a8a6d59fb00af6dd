// Replacement for RsmSourceEnum (kd.tsc.tsrbs, a sibling module): where a resume came from (stored in rsmsource).
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmSourceEnum {
    FORM("1"), ANALYSIS("2"), TALENT("3"), CHANNEL("4");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
