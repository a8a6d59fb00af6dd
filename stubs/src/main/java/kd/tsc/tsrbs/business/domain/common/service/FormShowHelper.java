// Replacement for the recruiting module's FormShowHelper (kd.tsc.tsrbs, a sibling module): builds show parameters,
// each with a page id of its own.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;
import java.util.UUID;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class FormShowHelper {
    private FormShowHelper() {
    }

    public static BaseShowParameter createBaseFormShowParameter(String formId, String targetKey, ShowType showType,
        Map<String, Object> customParams) {
        return fill(new BaseShowParameter(), formId, targetKey, showType, customParams);
    }

    public static FormShowParameter createFormShowParameter(String formId, String targetKey, ShowType showType,
        Map<String, Object> customParams) {
        return fill(new FormShowParameter(), formId, targetKey, showType, customParams);
    }

    public static kd.bos.list.ListShowParameter createListFormShowParameter(String listFormId, String targetKey,
        String billFormId, ShowType showType, Map<String, Object> customParams) {
        kd.bos.list.ListShowParameter p = fill(new kd.bos.list.ListShowParameter(), listFormId, targetKey, showType, customParams);
        p.setBillFormId(billFormId);
        return p;
    }

    private static <T extends FormShowParameter> T fill(T p, String formId, String targetKey, ShowType showType,
        Map<String, Object> customParams) {
        p.setFormId(formId);
        // the page id is known at once, so that callers can cache it
        p.setPageId(formId + UUID.randomUUID().toString().replace("-", ""));
        p.getOpenStyle().setShowType(showType);
        if (targetKey != null) {
            p.getOpenStyle().setTargetKey(targetKey);
        }
        if (customParams != null) {
            p.setCustomParams(customParams);
        }
        return p;
    }
}
