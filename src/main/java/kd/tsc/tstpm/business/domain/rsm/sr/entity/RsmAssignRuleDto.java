/*
 * Carries one résumé assignment rule between the assignment dialog and storage: the mode, the
 * keyword matched against mail subjects, an optional recipient address and the target position id,
 * with toString printing all four for logging.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.entity;

/**
 * 简历分配规则：分配方式、关键词、收件邮箱及分配到的职位
 */
public class RsmAssignRuleDto {

    private String distributedMode;

    private String keyword;

    private String address;

    /**
     * Id of a position record; AssignPositionHelper.insertRsmAssignRule turns it into a reference
     * without loading it, and a freshly built rule holds 0 until it is set.
     */
    private long positionId;

    public String getDistributedMode() {
        return distributedMode;
    }

    public void setDistributedMode(String distributedMode) {
        this.distributedMode = distributedMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    @Override
    public String toString() {
        return "RsmAssignRuleDto{mode=" + distributedMode + ", keyword=" + keyword + ", address=" + address + ", position=" + positionId + "}";
    }
}
