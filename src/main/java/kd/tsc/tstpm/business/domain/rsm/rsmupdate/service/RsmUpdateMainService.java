/*
 * Entry page opened from the update link. It reads the token parameter and lets
 * InviteUpdateService.findInvitedRsm check it. If the check passes, it loads the update form into
 * the flexpanelap container and passes on the resume id, the type rsm and the same token.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 候选人从邮件链接打开的简历更新页
 */
public class RsmUpdateMainService {

    private RsmUpdateMainService() {
    }

    /**
     * 校验链接中的令牌：无效、过期或已提交时提示并隐藏内容，否则显示简历更新页面
     */
    public static void validToken(IFormView view) {
        String token = (String) view.getFormShowParameter().getCustomParam("token");
        DynamicObject rsm = InviteUpdateService.findInvitedRsm(token, view);
        if (rsm == null) {
            // findInvitedRsm has already shown the reason, so only the content container is hidden
            // here.
            view.setVisible(Boolean.FALSE, "flexpanelap");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("objId", rsm.getPkValue());
        params.put("objtype", "rsm");
        // The token is passed down so the update form can check it again through
        // checkUpdateStatus.
        params.put("token", token);
        view.showForm(FormShowHelper.createFormShowParameter("tstpm_srrsmupdate", "flexpanelap",
                ShowType.InContainer, params));
    }
}
