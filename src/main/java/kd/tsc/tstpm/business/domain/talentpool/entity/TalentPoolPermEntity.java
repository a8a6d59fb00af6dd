/*
 * Splits talent pool ids into a permitted list and a denied list; callers add to the lists through
 * the getters.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 人才库权限校验结果
 */
public class TalentPoolPermEntity {
    private final List<Long> idsWithPerm = new ArrayList<>();
    private final List<Long> idsWithoutPerm = new ArrayList<>();

    public boolean isFlag() {
        // True when nothing was denied, including when both lists are empty.
        return idsWithoutPerm.isEmpty();
    }

    public List<Long> getIdsWithPerm() {
        return idsWithPerm;
    }

    public List<Long> getIdsWithoutPerm() {
        return idsWithoutPerm;
    }
}
