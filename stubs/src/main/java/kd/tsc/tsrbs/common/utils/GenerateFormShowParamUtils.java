// Replacement for the recruiting base service's GenerateFormShowParamUtils (kd.tsc.tsrbs, a sibling module): the
// show parameter of the platform's operation-result dialog.
package kd.tsc.tsrbs.common.utils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class GenerateFormShowParamUtils {

    private GenerateFormShowParamUtils() {
    }

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String errorDetail,
        boolean allSuccess) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(title);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("errorMsg", errorDetail);
        parameter.setCustomParam("allSuccess", allSuccess);
        return parameter;
    }
}
