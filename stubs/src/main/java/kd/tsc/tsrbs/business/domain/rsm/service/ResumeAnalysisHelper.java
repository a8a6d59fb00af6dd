// Replacement for the recruiting base service's ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): resume
// figures shown as text.
package kd.tsc.tsrbs.business.domain.rsm.service;

public class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /** Working time in months as "3年2个月"; "" when there is none. */
    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return "";
        }
        int years = months / 12;
        int rest = months % 12;
        return (years > 0 ? years + "年" : "") + (rest > 0 ? rest + "个月" : "");
    }
}
