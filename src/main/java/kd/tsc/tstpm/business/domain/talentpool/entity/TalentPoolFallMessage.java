package kd.tsc.tstpm.business.domain.talentpool.entity;

/**
 * 批量操作结果：是否全部成功、汇总信息、失败明细
 */
public class TalentPoolFallMessage {

    private final boolean flag;

    private final String titleMsg;

    private final String errorMsgTotal;

    public TalentPoolFallMessage(boolean flag, String titleMsg, String errorMsgTotal) {
        this.flag = flag;
        this.titleMsg = titleMsg;
        this.errorMsgTotal = errorMsgTotal;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getTitleMsg() {
        return titleMsg;
    }

    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }
}
