/*
 * The same header card as its parent, reading tstpm_stdrsm through the inherited no-arg
 * constructor.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

/**
 * 招聘共享中心（tsrsc）打开的标准简历头部卡片
 */
public class StdRscRsmHeadService extends StdRsmHeadService {

    private static final long serialVersionUID = 1L;
}
