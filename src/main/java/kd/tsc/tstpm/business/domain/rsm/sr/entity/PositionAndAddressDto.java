/*
 * Carries one result in mutable fields with getters and setters and no logic of its own. Its
 * values are whatever callers set.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.entity;

/**
 * 待分配简历的邮件解析结果：简历、邮件主题中识别出的职位、收件邮箱
 */
public class PositionAndAddressDto {

    /**
     * Boxed, so it stays null until set.
     */
    private Long rsmID;

    private String rsmNumber;

    private String positionName;

    private String address;

    /**
     * A primitive long, so an unset position id reads as 0, not null, unlike rsmID.
     */
    private long positionId;

    public Long getRsmID() {
        return rsmID;
    }

    public void setRsmID(Long rsmID) {
        this.rsmID = rsmID;
    }

    public String getRsmNumber() {
        return rsmNumber;
    }

    public void setRsmNumber(String rsmNumber) {
        this.rsmNumber = rsmNumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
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
}
