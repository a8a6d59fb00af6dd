/*
 * Result holder for a batch talent operation. It holds the ids allowed to go ahead, whether every
 * item passed, a summary line, and the per-item error lines together with their newline-joined
 * form.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量操作结果：有权限的候选人、是否全部成功及提示
 */
public class TalentPoolFallMessage {
    private List<Long> candidateIds = new ArrayList<>();
    /**
     * True only when every selected item passed; false by default.
     */
    private boolean flag;
    private String titleMsg;
    private String errorMsgTotal;
    /**
     * This list has no setter; callers add to the list returned by getErrorMsgs.
     */
    private List<String> errorMsgs = new ArrayList<>();

    public List<Long> getCandidateIds() {
        return candidateIds;
    }

    public void setCandidateIds(List<Long> candidateIds) {
        this.candidateIds = candidateIds;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }

    public void setErrorMsgTotal(String errorMsgTotal) {
        this.errorMsgTotal = errorMsgTotal;
    }

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }
}
