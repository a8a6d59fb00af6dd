/*
 * A null id is false without a query; otherwise the resume is blacklisted when a blacklist row
 * exists for it.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

/**
 * 黑名单判断
 */
public class BlacklistHelper {

    private BlacklistHelper() {
    }

    /**
     * 标准简历是否在黑名单中
     */
    public static boolean isBlacklist(Long stdRsmId) {
        return stdRsmId != null && BlacklistDataHelper.loadSingle(stdRsmId) != null;
    }
}
