// Replacement for the recruiting base data's ResumeHisDataStatusEnum (kd.tsc.tsrbd, a sibling module): the
// datastatus codes stored on a standard resume ("-2" deleted, as the given SQL filters them).
package kd.tsc.tsrbd.common.enums;

public enum ResumeHisDataStatusEnum {
    EFFECTING("1"), BLACK_LIST("-1"), DELETED("-2");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
