package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.StdRsmHeadService;

/**
 * 应聘档案
 */
public class AppFileMService {

    private AppFileMService() {
    }

    /**
     * 应聘档案页面的头部卡片
     */
    public static HeaderService getAppFileHeaderService(String pageType) {
        return new StdRsmHeadService("tspr_appfile");
    }

    public static HeaderService getRscAppFileHeaderService(String pageType) {
        return new StdRsmHeadService("tspr_appfile");
    }
}
