package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库管理
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();
    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 是否有符合条件的人才库
     */
    public boolean isExists(QFilter filter) {
        return talentPoolMgtServiceHelper.isExists(filter);
    }
}
