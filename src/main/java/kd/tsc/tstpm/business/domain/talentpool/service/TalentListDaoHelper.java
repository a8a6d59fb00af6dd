/*
 * Lookups for the talent list: a pool by id, a pool together with its subordinate pools found by
 * longnumber prefix, the reserve rows of a set of pools, and a status check on a single candidate.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import java.util.List;

/**
 * 人才列表数据查询
 */
public class TalentListDaoHelper {

    private static final TalentListDaoHelper INSTANCE = new TalentListDaoHelper();
    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    public static TalentListDaoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 人才库（含编码、创建人），不存在时返回 null
     */
    public DynamicObject getTalentPool(String talentPoolId) {
        // Only an all-digit id is queried; null, an empty string or "12a" return null without
        // running a query.
        return talentPoolId == null || !talentPoolId.matches("\\d+") ? null : POOL_HELPER.queryOne("id,number,creator,longnumber,pooltype", Long.valueOf(talentPoolId));
    }

    /**
     * 人才库及其全部下级；私有人才库只取同一创建人的
     */
    public DynamicObject[] getSubTalentPool(String talentPoolId, DynamicObject pool, long creatorId) {
        // Matches the pool's own id or any pool whose longnumber starts with this pool's
        // longnumber. pool must therefore be non-null and already loaded with longnumber and
        // pooltype, for example through getTalentPool.
        QFilter filter = new QFilter("id", "=", Long.valueOf(talentPoolId)).or(new QFilter("longnumber", "like", pool.getString("longnumber") + "%"));
        // For a private pool, of type B, only pools created by creatorId are kept.
        QFilter[] filters = "B".equals(pool.getString("pooltype")) ? new QFilter[] {filter, new QFilter("creator", "=", creatorId)} : new QFilter[] {filter};
        return POOL_HELPER.query("id", filters);
    }

    public DynamicObject[] getStdReserve(List<Long> talentPoolIds) {
        return RESERVE_HELPER.query("id,stdrsm", new QFilter[] {new QFilter("talentpool", "in", talentPoolIds)});
    }

    /**
     * 候选人当前仍是该状态（未给状态时：未删除）时返回它，否则为空
     */
    public DynamicObject[] getStdRsmStatusData(long candidateId, String status) {
        // With a null status the row is returned unless it is deleted. An empty array means the
        // candidate is missing or is not in that status.
        QFilter statusFilter = status == null ? new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.DELETED.getStatus())
            : new QFilter("datastatus", "=", status);
        return STD_RSM_HELPER.query("id,datastatus", new QFilter[] {new QFilter("id", "=", candidateId), statusFilter});
    }
}
