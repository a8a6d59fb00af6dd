// Replacement for StdRsmCommonService (kd.tsc.tsrbs, a sibling module): opens a candidate's standard-resume page.
package kd.tsc.tsrbs.business.domain.stdrsm.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class StdRsmCommonService {
    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /** Opens the candidate page (tstpm_candidate_detail) of the standard resume with that main id. */
    public void showStandardResumePage(AbstractFormPlugin plugin, Long stdRsmMainId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_candidate_detail");
        parameter.setCustomParam("id", stdRsmMainId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        plugin.getView().showForm(parameter);
    }
}
