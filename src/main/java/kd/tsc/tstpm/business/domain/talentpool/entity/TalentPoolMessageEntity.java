/*
 * Immutable pair of a candidate id and a display name, used to build one error line for each
 * candidate that fails a permission check.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

/**
 * 候选人提示信息
 */
public class TalentPoolMessageEntity {
    private final Long candidateId;
    private final String name;

    public TalentPoolMessageEntity(Long candidateId, String name) {
        this.candidateId = candidateId;
        this.name = name;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public String getName() {
        return name;
    }
}
