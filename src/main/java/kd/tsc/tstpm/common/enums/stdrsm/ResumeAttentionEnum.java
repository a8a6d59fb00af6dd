/*
 * Maps an entity form code to the attention type number stored for it.
 */
package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 关注对象类型
 */
public enum ResumeAttentionEnum {
    /**
     * Both entries carry number 1, so a resume and a candidate detail are the same attention type.
     */
    STDRSM("tstpm_stdrsm", "1"), CANDIDATE_DETAIL("tstpm_candidate_detail", "1");

    private final String name;
    private final String number;

    ResumeAttentionEnum(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * 实体编码对应的关注类型编号，没有时返回 null
     */
    public static String getNumberByName(String name) {
        for (ResumeAttentionEnum value : values()) {
            // The constant's own name is the receiver, so a null argument matches nothing and
            // yields null.
            if (value.name.equals(name)) {
                return value.number;
            }
        }
        return null;
    }
}
