/*
 * Shows the standard resume header card, but loads and saves records of tstpm_srrsm.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

/**
 * 简历预览的头部卡片：投递简历（tstpm_srrsm）
 */
public class PreviewResumeHeaderService extends StdRsmHeadService {

    private static final long serialVersionUID = 1L;

    public PreviewResumeHeaderService() {
        super("tstpm_srrsm");
    }
}
