/*
 * Every call returns a new DefaultResumeService, since the switch's only case falls through to
 * default.
 */
package kd.tsc.tstpm.business.domain.stdrsm.factory;

import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.DefaultResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;

/**
 * 简历模型读取服务的工厂，每次给出新实例
 */
public class RsmPrototypeFactory {

    private RsmPrototypeFactory() {
    }

    public static IResumeService getResumeService(ModelType type) {
        // A null type throws from the switch.
        switch (type) {
            case MAIN_RSM_DEFAULT_SERVICE:
            default:
                return new DefaultResumeService();
        }
    }
}
