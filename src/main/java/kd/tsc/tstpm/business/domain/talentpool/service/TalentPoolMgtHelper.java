package kd.tsc.tstpm.business.domain.talentpool.service;

/**
 * 人才库管理
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }
}
