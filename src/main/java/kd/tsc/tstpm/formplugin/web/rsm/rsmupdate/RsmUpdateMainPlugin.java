/*
 * On every data bind, passes this view to RsmUpdateMainService.validToken to check its token.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmUpdateMainService;

/**
 * 简历更新
 */
public class RsmUpdateMainPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject event) {
        RsmUpdateMainService.validToken(this.getView());
    }
}
