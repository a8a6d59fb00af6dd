// Replacement for the recruiting module's RsmSourceEnum (kd.tsc.tsrbs, a sibling module): where a resume came from.
package kd.tsc.tsrbs.common.enums.rsm;

public enum RsmSourceEnum {
    FORM("1"), TALENT("2"), ANALYSIS("3");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
