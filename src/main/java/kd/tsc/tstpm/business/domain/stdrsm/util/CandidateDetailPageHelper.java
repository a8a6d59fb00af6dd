package kd.tsc.tstpm.business.domain.stdrsm.util;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 候选人详情页打开的弹窗
 */
public class CandidateDetailPageHelper {

    private CandidateDetailPageHelper() {
    }

    /**
     * 打开发消息页面（通知、邀请、分享）
     */
    public static void openSendMessagePage(IFormView view, MsgSceneEnum scene, List<Long> stdRsmIds, CloseCallBack cb) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_sendmessage");
        parameter.setCaption(scene.getName());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("cfgMsgScene", scene.name());
        parameter.setCustomParam("stdRsmIdList", stdRsmIds);
        parameter.setCloseCallBack(cb);
        view.showForm(parameter);
    }

    public static void openDynamicForm(IFormView view, String formId, ShowType showType, CloseCallBack cb,
        Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCustomParams(customParams);
        parameter.setCloseCallBack(cb);
        view.showForm(parameter);
    }
}
