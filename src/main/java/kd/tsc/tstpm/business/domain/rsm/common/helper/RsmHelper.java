package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 应聘简历页面处理
 */
public class RsmHelper {

    private RsmHelper() {
    }

    /**
     * 简历页有修改过的字段时，在 parentOrNull（为空时为 view）上提示“数据已修改”并返回 true，否则返回 false
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentOrNull, ConfirmCallBackListener listener) {
        List<String> changed = ResumeUtilsHelper.getChangeDisplayNames(view.getPageCache(), view.getEntityId());
        if (changed.isEmpty()) {
            return false;
        }
        IFormView tipView = parentOrNull == null ? view : parentOrNull;
        String msg = ResManager.loadKDString("以下信息已修改：%s，确定离开吗？", "RsmHelper_0", "tsc-tstpm-business");
        tipView.showConfirm(String.format(msg, String.join("、", changed)), MessageBoxOptions.YesNo, listener);
        return true;
    }
}
