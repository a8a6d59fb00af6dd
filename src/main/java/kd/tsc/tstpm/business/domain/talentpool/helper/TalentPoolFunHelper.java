package kd.tsc.tstpm.business.domain.talentpool.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库储备关系查询
 */
public class TalentPoolFunHelper {

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private TalentPoolFunHelper() {
    }

    /**
     * 已没有任何储备记录的候选人
     */
    public static List<Long> queryCandidateReserve(List<Long> candidateIds) {
        Set<Long> reserved = new LinkedHashSet<>();
        for (DynamicObject row : RESERVE_HELPER.query("stdrsm", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            reserved.add(row.getLong("stdrsm"));
        }
        List<Long> result = new ArrayList<>();
        for (Long id : candidateIds) {
            if (!reserved.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static DynamicObject[] queryReserveDtArrays(List<Long> talentPoolIds, List<Long> candidateIds) {
        return RESERVE_HELPER.query("id,stdrsm,talentpool", new QFilter[] {new QFilter("talentpool", "in", talentPoolIds),
            new QFilter("stdrsm", "in", candidateIds)});
    }

    /**
     * 候选人所在的人才库
     */
    public static Set<Long> queryTalentPoolIds(List<Long> candidateIds) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : RESERVE_HELPER.query("talentpool", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            ids.add(row.getLong("talentpool"));
        }
        return ids;
    }

    /**
     * 候选人（含姓名），不存在时返回 null
     */
    public static DynamicObject queryCandidateNumber(String candidateId) {
        return STD_RSM_HELPER.queryOne("id,fullname", Long.valueOf(candidateId));
    }
}
