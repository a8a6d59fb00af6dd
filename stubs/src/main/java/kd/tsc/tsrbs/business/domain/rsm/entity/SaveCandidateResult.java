// Replacement for SaveCandidateResult (kd.tsc.tsrbs, a sibling module): the outcome of adding one candidate.
package kd.tsc.tsrbs.business.domain.rsm.entity;

public class SaveCandidateResult {
    private final boolean success;
    private final Long appFileId;
    private final Long stdRsmId;
    private final Long rsmId;
    private final String message;

    public SaveCandidateResult(boolean success, Long appFileId, Long stdRsmId, Long rsmId, String message) {
        this.success = success;
        this.appFileId = appFileId;
        this.stdRsmId = stdRsmId;
        this.rsmId = rsmId;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public Long getStdRsmId() {
        return stdRsmId;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public String getMessage() {
        return message;
    }
}
