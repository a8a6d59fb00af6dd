// Replacement for the resume base service's ResumeUtilsHelper (kd.tsc.tsrbs, a sibling module): field tips.
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.form.FieldTip;

public class ResumeUtilsHelper {
    private ResumeUtilsHelper() {
    }

    /** An error tip on the field. */
    public static FieldTip createFieldTip(String message, String fieldKey) {
        FieldTip tip = new FieldTip();
        tip.setFieldKey(fieldKey);
        tip.setSuccess(Boolean.FALSE);
        tip.setTip(message);
        return tip;
    }
}
