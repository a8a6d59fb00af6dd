/*
 * Maps each experience page that has start and end dates to the field holding its duration in
 * days, looked up by page key.
 */
package kd.tsc.tstpm.common.enums.stdrsm;

/**
 * 有起止时间的经历页面与其时长（天）字段
 */
public enum ResumeEntryFieldEnum {
    /**
     * All three pages use the key duration, so the lookup result differs only between duration and
     * null.
     */
    EDU_EXP("tstpm_stdeduexp", "duration"),
    WORK_EXP("tstpm_stdworkexp", "duration"),
    PRJ_EXP("tstpm_stdprjexp", "duration");

    private final String pageKey;
    private final String fieldKey;

    ResumeEntryFieldEnum(String pageKey, String fieldKey) {
        this.pageKey = pageKey;
        this.fieldKey = fieldKey;
    }

    /**
     * 页面的时长字段，未对应时为 null
     */
    public static String getFieldKeyByPageKey(String formId) {
        for (ResumeEntryFieldEnum value : values()) {
            // A null or unknown form id matches no entry and returns null rather than throwing.
            if (value.pageKey.equals(formId)) {
                return value.fieldKey;
            }
        }
        return null;
    }
}
