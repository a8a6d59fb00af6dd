// Replacement for YesOrNotEnum (kd.tsc.tsrbs, a sibling module): yes/no as 1/0; toString gives the stored "1"/"0".
package kd.tsc.tsrbs.common.enums.rsm;

public enum YesOrNotEnum {
    YES(1), NON(0);

    private final int value;

    YesOrNotEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
