// Replacement for the recruiting base data's LabelTagObjTypeEnum (kd.tsc.tsrbd, a sibling module): the kinds of
// object a label is put on.
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {
    OUT_STDRSM(1L), OUT_RESUME(2L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
