/*
 * Holds one resume constant, the id of the other-school record, in a class that cannot be
 * instantiated.
 */
package kd.tsc.tstpm.common.constants;

/**
 * 标准简历业务常量
 */
public class TSTPMStdRsmBizAppConstants {

    /**
     * “其他学校”（编码 30000010_S）的 id
     */
    public static final Long OTHER_SCHOOL_ID = 30000010L;

    private TSTPMStdRsmBizAppConstants() {
    }
}
