// Replacement for the recruiting base-data module's ResumeConstants (kd.tsc.tsrbd, a sibling module): the result
// texts of a resume row and the experience entities of a resume.
package kd.tsc.tsrbd.common.constants.rsm;

import java.util.Arrays;
import java.util.List;

public class ResumeConstants {
    public static final String RESULT_SUCCESS = "校验通过";
    public static final String RESULTSUCCESS = "保存成功";
    public static final String RESULT_SUCCESS_BLACK_LIST = "保存成功（黑名单）";
    public static final String RESULTFAIL = "保存失败";
    public static final String RESULT_NOTFULL = "姓名或联系方式缺失";
    public static final List<String> SUBPAGES = Arrays.asList("tstpm_srrsmworkrela", "tstpm_srrsmeduexp",
        "tstpm_srrsmlangabl", "tstpm_srrsmworkexp", "tstpm_srrsmprjexp");

    private ResumeConstants() {
    }
}
