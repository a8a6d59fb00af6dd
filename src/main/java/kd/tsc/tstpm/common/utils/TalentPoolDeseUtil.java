/*
 * Masks a candidate's name, phone and email for display, building each masked run with a small
 * character-repeat helper.
 */
package kd.tsc.tstpm.common.utils;

/**
 * 人才库脱敏工具
 */
public class TalentPoolDeseUtil {

    private TalentPoolDeseUtil() {
    }

    /**
     * 姓名只留首字，其余用 * 代替
     */
    public static String replacePartName(String fullName) {
        // Null and single-character names are returned as they are; otherwise 张三丰 becomes 张**.
        if (fullName == null || fullName.length() < 2) {
            return fullName;
        }
        return fullName.charAt(0) + repeat('*', fullName.length() - 1);
    }

    /**
     * 手机号留前三位和后四位，中间用 X 代替
     */
    public static String replacePhoneX(String phone) {
        if (phone == null || phone.length() < 8) {
            // Numbers shorter than eight characters are masked in full, for example 12345 becomes
            // XXXXX, because shorter ones would leave no X between the kept parts.
            return phone == null ? null : repeat('X', phone.length());
        }
        // Keeps the first three and last four characters; for example, 13812345678 becomes
        // 138XXXX5678.
        return phone.substring(0, 3) + repeat('X', phone.length() - 7) + phone.substring(phone.length() - 4);
    }

    /**
     * 邮箱用户名只留首字符
     */
    public static String replaceEmailX(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 1) {
            return email;
        }
        return email.charAt(0) + repeat('X', at - 1) + email.substring(at);
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
