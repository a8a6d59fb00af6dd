// Replacement for the recruiting base data's BlackListSourceEnum (kd.tsc.tsrbd, a sibling module): where a
// blacklist record came from (its addsource code).
package kd.tsc.tsrbd.common.enums;

public enum BlackListSourceEnum {
    MANUAL("1", "手动加入"), SYSTEM("2", "系统加入");

    private final String source;
    private final String name;

    BlackListSourceEnum(String source, String name) {
        this.source = source;
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public static BlackListSourceEnum getBlackListSourceEnumBySource(String source) {
        for (BlackListSourceEnum value : values()) {
            if (value.source.equals(source)) {
                return value;
            }
        }
        return null;
    }
}
