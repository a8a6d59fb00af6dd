// Replacement for ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): the resume checks and figures (phone and
// email format, age from a birthday, working years as text).
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Pattern;

public class ResumeAnalysisHelper {
    private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|\\+\\d{1,3}[- ]?\\d{4,14})$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private ResumeAnalysisHelper() {
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Age in whole years on this day; null without a birthday. */
    public static Object calculateAge(Date birthday) {
        if (birthday == null) {
            return null;
        }
        LocalDate born = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return Period.between(born, LocalDate.now()).getYears();
    }

    public static String getWorkYearShow(int months) {
        if (months <= 0) {
            return "";
        }
        return (months >= 12 ? months / 12 + "年" : "") + (months % 12 > 0 ? months % 12 + "个月" : "");
    }
}
