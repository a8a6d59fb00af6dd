package kd.tsc.tstpm.business.domain.stdrsm.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 候选人页面跳转
 */
public class CandidateDetailPageHelper {

    private CandidateDetailPageHelper() {
    }

    /**
     * 打开发消息页面（通知、邀请、分享）
     */
    public static void openSendMessagePage(IFormView view, MsgSceneEnum scene, List<Long> stdRsmIds, CloseCallBack callBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_sendmessage");
        parameter.setCaption(scene.getName());
        parameter.setCustomParam("cfgMsgScene", scene.name());
        parameter.setCustomParam("stdRsmIdList", new ArrayList<>(stdRsmIds));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }
}
