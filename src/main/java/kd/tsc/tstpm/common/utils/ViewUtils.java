/*
 * Collects small page helpers: a tip listing field names, a flex caption change, a changed-field
 * list kept in the page cache, a discard-changes confirm, and a modal option box whose plugin
 * returns ok on confirm.
 */
package kd.tsc.tstpm.common.utils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;

/**
 * 页面提示等通用方法
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 如：请按要求填写“手机号”、“邮箱”。
     */
    public static String getCommonTipNotification(List<String> fieldNames) {
        // Each name is wrapped in Chinese quotes and joined with 、 before formatting; an empty
        // list leaves nothing between 请按要求填写 and 。.
        return String.format(ResManager.loadKDString("请按要求填写%s。", "ViewUtils_0", "tsc-tstpm-common"),
                fieldNames.stream().map(name -> "“" + name + "”").collect(Collectors.joining("、")));
    }

    public static void modifyFlexCaption(IFormView view, String flexKey, String caption) {
        view.updateControlMetadata(flexKey, Collections.singletonMap("text", caption));
    }

    /**
     * 把变更的字段记入页面缓存 datachangedfields（逗号分隔）
     */
    public static void setDataChangedFieldInPageCache(IPageCache cache, String fieldKey) {
        String fields = cache.get("datachangedfields");
        // A null or empty cache value starts the list with this key alone.
        if (fields == null || fields.isEmpty()) {
            cache.put("datachangedfields", fieldKey);
        } else if (!("," + fields + ",").contains("," + fieldKey + ",")) {
            cache.put("datachangedfields", fields + "," + fieldKey);
        }
    }

    /**
     * 数据已修改、是否放弃的确认；“是”为放弃修改
     */
    public static void showDataChangedConfirm(IFormView view, String changeDesc, ConfirmCallBackListener listener) {
        view.showConfirm(ResManager.loadKDString("检测到您有更改内容，是否放弃修改？", "ViewUtils_1", "tsc-tstpm-common"),
                changeDesc, MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
    }

    /**
     * 带标题与明细的选项框（tstpm_optionbox）：确定时带返回值关闭，取消时不带
     */
    public static void openOptionBox(IFormView view, CloseCallBack cb, String title, List<String> detailLines,
            MessageBoxOptions options) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_optionbox");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        // Detail lines travel as one newline-joined parameter. The options travel by enum name,
        // which OptionBoxPlugin compares against OK to hide its cancel button.
        parameter.setCustomParam("detail", String.join("\n", detailLines));
        parameter.setCustomParam("options", options.name());
        parameter.setCloseCallBack(cb);
        view.showForm(parameter);
    }
}
