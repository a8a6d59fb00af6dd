// Replacement for the recruiting module's ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): the checks and
// computations on resume values (phone, email, age, date range, working years).
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeAnalysisHelper {
    private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|\\+\\d{1,4}[- ]?\\d{5,14})$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private ResumeAnalysisHelper() {
    }

    /** A mainland mobile number (11 digits from 13) or a number with an international prefix. */
    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static Object calculateAge(Date birthday) {
        LocalDate birth = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return Period.between(birth, LocalDate.now()).getYears();
    }

    /** False when both dates are set (the end not "until now") and the start is after the end. */
    public static boolean checkStartEndDate(DynamicObject exp) {
        Date start = exp.getDate("startdate");
        Date end = exp.containsProperty("ishitherto") && exp.getBoolean("ishitherto") ? null : exp.getDate("endingdate");
        return start == null || end == null || !start.after(end);
    }

    /** "3年2个月"; "" when there is nothing to show. */
    public static int calMonthByStartDate(Date start) {
        return calMonthByStartDate(start, null);
    }

    /** Whole months from start to end (today when end is null); 0 without a start. */
    public static int calMonthByStartDate(Date start, Date end) {
        if (start == null) {
            return 0;
        }
        LocalDate from = new java.sql.Timestamp(start.getTime()).toLocalDateTime().toLocalDate();
        LocalDate to = end == null ? LocalDate.now() : new java.sql.Timestamp(end.getTime()).toLocalDateTime().toLocalDate();
        return Math.max(0, (int) Period.between(from, to).toTotalMonths());
    }

    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return "";
        }
        int years = months / 12;
        int rest = months % 12;
        return (years > 0 ? years + "年" : "") + (rest > 0 || years == 0 ? rest + "个月" : "");
    }
}
