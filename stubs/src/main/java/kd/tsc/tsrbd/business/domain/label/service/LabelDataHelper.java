// Replacement for the recruiting base data's LabelDataHelper (kd.tsc.tsrbd, a sibling module): the label (tag)
// panel of a resume; the labelling service is not at hand, so the page records which panel it shows.
package kd.tsc.tsrbd.business.domain.label.service;

import kd.bos.form.IFormView;
import kd.bos.mvc.base.BaseView;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;

public class LabelDataHelper {
    private LabelDataHelper() {
    }

    public static void showAppRsmDefaultLabelPage(IFormView view, AiInsightParamEntity param) {
        ((BaseView) view).record("labels in " + param.getTargetKey() + ": " + param);
    }
}
