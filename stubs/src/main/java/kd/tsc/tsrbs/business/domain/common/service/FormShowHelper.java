// Replacement for the recruiting service's FormShowHelper (kd.tsc.tsrbs, a sibling module): builds the show
// parameter of a form with its target, show type, params and a page id of its own.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;
import java.util.UUID;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class FormShowHelper {
    private FormShowHelper() {
    }

    public static FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType,
        Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPageId(formId + UUID.randomUUID().toString().replace("-", ""));
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return parameter;
    }
}
