// Replacement for ResumeAnalysisHelper (kd.tsc.tsrbs, a sibling module): format checks and displays for resumes.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.regex.Pattern;

public class ResumeAnalysisHelper {
    /** A mainland mobile number, or one with an international prefix. */
    private static final Pattern PHONE = Pattern.compile("^(\\+?86[- ]?)?1[3-9]\\d{9}$|^\\+\\d{1,4}[- ]?\\d{5,14}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
