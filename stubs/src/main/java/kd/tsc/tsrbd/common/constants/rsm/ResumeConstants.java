// Replacement for ResumeConstants (kd.tsc.tsrbd, a sibling module): the row results of adding resumes and the
// entities that hold a resume's experiences.
package kd.tsc.tsrbd.common.constants.rsm;

import java.util.List;

public class ResumeConstants {
    public static final String RESULT_SUCCESS = "校验通过";
    public static final String RESULTSUCCESS = "添加成功";
    public static final String RESULT_SUCCESS_BLACK_LIST = "添加成功，候选人在黑名单中";
    public static final String RESULTFAIL = "添加失败";
    public static final String RESULT_NOTFULL = "信息不完整";
    public static final List<String> SUBPAGES = List.of("tstpm_srrsmworkrela", "tstpm_srrsmeduexp", "tstpm_srrsmlangabl",
        "tstpm_srrsmworkexp", "tstpm_srrsmprjexp");
}
