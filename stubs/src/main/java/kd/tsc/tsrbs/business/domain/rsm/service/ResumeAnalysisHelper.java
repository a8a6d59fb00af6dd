// Replacement for the recruiting services' ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): work-length
// arithmetic and its display text.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class ResumeAnalysisHelper {

    /** Whole months from start to end (no end: today); no start gives 0. */
    public static int calMonthByStartDate(Date start, Date end) {
        if (start == null) {
            return 0;
        }
        LocalDate from = start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate to = end == null ? LocalDate.now() : end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) Math.max(0, ChronoUnit.MONTHS.between(from, to));
    }

    /** A length in months as "N年M个月"; nothing for zero or less. */
    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return "";
        }
        int years = months / 12;
        int rest = months % 12;
        return (years > 0 ? years + "年" : "") + (rest > 0 ? rest + "个月" : "");
    }
}
