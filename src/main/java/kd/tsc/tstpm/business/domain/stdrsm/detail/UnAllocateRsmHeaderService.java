/*
 * Binds the inherited StdRsmHeadService behaviour to the entity id tstpm_srrsm through the
 * superclass constructor, adding no members of its own.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

/**
 * 待分配简历的头部卡片：投递简历（tstpm_srrsm）
 */
public class UnAllocateRsmHeaderService extends StdRsmHeadService {

    private static final long serialVersionUID = 1L;

    public UnAllocateRsmHeaderService() {
        super("tstpm_srrsm");
    }
}
