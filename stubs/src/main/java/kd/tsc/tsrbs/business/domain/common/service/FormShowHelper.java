// Replacement for the recruiting service module's FormShowHelper (kd.tsc.tsrbs, a sibling module): builds the show
// parameters of a form or a list, with the page id set so that callers can cache it.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;
import java.util.UUID;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class FormShowHelper {

    private FormShowHelper() {
    }

    public static FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType, Map<String, Object> customParams) {
        return fill(new FormShowParameter(), formId, targetKey, showType, customParams);
    }

    public static ListShowParameter createListFormShowParameter(String listFormId, String targetKey, String billFormId, ShowType showType,
            Map<String, Object> customParams) {
        ListShowParameter parameter = fill(new ListShowParameter(), listFormId, targetKey, showType, customParams);
        parameter.setBillFormId(billFormId);
        return parameter;
    }

    private static <T extends FormShowParameter> T fill(T parameter, String formId, String targetKey, ShowType showType, Map<String, Object> customParams) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCustomParams(customParams);
        parameter.setPageId(UUID.randomUUID().toString());
        return parameter;
    }
}
