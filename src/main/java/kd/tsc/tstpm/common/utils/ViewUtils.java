package kd.tsc.tstpm.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;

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
        return String.format(ResManager.loadKDString("请按要求填写%s。", "ViewUtils_0", "tsc-tstpm-common"),
                fieldNames.stream().map(name -> "“" + name + "”").collect(Collectors.joining("、")));
    }
}
