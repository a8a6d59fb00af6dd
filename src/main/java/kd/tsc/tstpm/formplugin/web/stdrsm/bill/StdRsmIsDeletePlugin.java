/*
 * Gates the opening of a resume detail page. When the page is opened with pageOpenType "msg", the
 * resume id is checked by ResumeValidateHelper.stdRsmDeleteStateValidate, and a non-empty result
 * cancels the open.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 标准简历明细档删除插件
 */
public class StdRsmIsDeletePlugin extends HRDynamicFormBasePlugin {

    private static final String PAGE_OPEN_TYPE = "pageOpenType";

    private static final String PAGE_OPEN_TYPE_MSG = "msg";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        String pageOpenType = (String) formShowParameter.getCustomParam(PAGE_OPEN_TYPE);
        // Any other open type, including none, opens without the check.
        if (!PAGE_OPEN_TYPE_MSG.equals(pageOpenType)) {
            return;
        }
        Long stdRsmId = (Long) formShowParameter.getCustomParam("id");
        String message = ResumeValidateHelper.stdRsmDeleteStateValidate(stdRsmId);
        if (StringUtils.isNotEmpty(message)) {
            args.setCancel(true);
            // The user sees this fixed "task does not exist" text, not the validator's own
            // message.
            args.setCancelMessage(ResManager.loadKDString("任务不存在。", "StdRsmIsDeletePlugin_0", "tsc-tstpm-formplugin", new Object[0]));
        }
    }
}
