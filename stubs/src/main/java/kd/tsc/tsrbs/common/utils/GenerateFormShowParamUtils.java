// Replacement for the recruiting services' GenerateFormShowParamUtils (kd.tsc.tsrbs, a sibling module): the show
// parameter of the operation-result dialog.
package kd.tsc.tsrbs.common.utils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class GenerateFormShowParamUtils {

    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String errorMsgTotal, boolean flag) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bos_operationresult");
        p.setCustomParam("title", title);
        p.setCustomParam("errorMsg", errorMsgTotal);
        p.setCustomParam("success", flag);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}
