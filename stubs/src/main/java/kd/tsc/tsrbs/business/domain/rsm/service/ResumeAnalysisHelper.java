// Replacement for the resume base service's ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): working
// years in months and as text, and the phone format check.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Pattern;

public class ResumeAnalysisHelper {
    private static final Pattern PHONE = Pattern.compile("^(\\+?\\d{1,4}[- ]?)?\\d{5,15}$");

    private ResumeAnalysisHelper() {
    }

    /** "3年2个月"; "" when there is nothing to show. */
    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return "";
        }
        return (months / 12 > 0 ? months / 12 + "年" : "") + (months % 12 > 0 ? months % 12 + "个月" : "");
    }

    public static int calMonthByStartDate(Date start) {
        return calMonthByStartDate(start, null);
    }

    /** Whole months from start to end (today when end is null); 0 without a start. */
    public static int calMonthByStartDate(Date start, Date end) {
        if (start == null) {
            return 0;
        }
        LocalDate from = toLocal(start);
        LocalDate to = end == null ? LocalDate.now() : toLocal(end);
        return Math.max(0, (int) Period.between(from, to).toTotalMonths());
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    private static LocalDate toLocal(Date date) {
        return new java.sql.Timestamp(date.getTime()).toLocalDateTime().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
