/*
 * Immutable pair of a resume id and the reason that resume could not be assigned a position.
 */
package kd.tsc.tstpm.common.constants.rsm.unallocate;

/**
 * 分配职位失败的简历及原因
 */
public class AssignPositionResult {

    private final Long rsmID;

    private final String message;

    public AssignPositionResult(Long rsmId, String message) {
        this.rsmID = rsmId;
        this.message = message;
    }

    /**
     * Unboxes the stored Long, so this throws NullPointerException if the id was null.
     */
    public long getRsmID() {
        return rsmID;
    }

    public String getMessage() {
        return message;
    }
}
