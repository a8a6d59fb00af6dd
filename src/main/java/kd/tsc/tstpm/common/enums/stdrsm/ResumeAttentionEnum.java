package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 关注类型：按关注所在页面区分
 */
public enum ResumeAttentionEnum {
    STD_RSM("1", "tstpm_candidate_detail");

    private final String number;

    private final String name;

    ResumeAttentionEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 页面标识对应的关注类型，没有时返回 null
     */
    public static String getNumberByName(String name) {
        for (ResumeAttentionEnum value : values()) {
            if (value.name.equals(name)) {
                return value.number;
            }
        }
        return null;
    }
}
