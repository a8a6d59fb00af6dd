package kd.tsc.tstpm.common.utils;

/**
 * 人才库数据脱敏
 */
public class TalentPoolDeseUtil {

    private TalentPoolDeseUtil() {
    }

    /**
     * 邮箱用户名只留首尾各一个字符，中间以 * 代替，如 z***n@x.cn
     */
    public static String replaceEmailX(String email) {
        if (email == null || email.indexOf('@') < 1) {
            return email;
        }
        int at = email.indexOf('@');
        String local = email.substring(0, at);
        String masked = local.length() <= 2 ? local.charAt(0) + "*" : local.charAt(0) + "***" + local.charAt(local.length() - 1);
        return masked + email.substring(at);
    }
}
