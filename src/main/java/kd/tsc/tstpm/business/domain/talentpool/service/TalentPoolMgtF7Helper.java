/*
 * Collects the ids of talent pools the current user may pick, and builds a filter for the public
 * pools of given organizations. The list combines a query on tstpm_talentpoolmgt with the pools
 * reached through share records.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库选择
 */
public class TalentPoolMgtF7Helper {

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");

    private TalentPoolMgtF7Helper() {
    }

    /**
     * 用户可见的人才库：有权组织下的公共人才库（A）、自己的私有人才库（B）与共享给自己的人才库
     */
    public static List<Long> getAllTalentPoolList(Pair<Boolean, List<Long>> permOrg) {
        // permOrg.getRight() supplies the organizations whose public pools count; the boolean on
        // the left is not read here.
        QFilter visible = new QFilter("pooltype", "=", "A").and("org", "in", permOrg.getRight());
        visible.or(new QFilter("pooltype", "=", "B").and("creator", "=", RequestContext.get().getCurrUserId()));
        List<Long> ids = new ArrayList<>();
        for (DynamicObject pool : TALENT_POOL_HELPER.query("id", visible.toArray())) {
            ids.add(pool.getLong("id"));
        }
        // A shared pool is appended only when it is not already listed, so ids keep first-seen
        // order: pools found by the query first, then shared ones.
        for (DynamicObject share : TalentSharHelper.querySharPool(null, TalentPoolMgtQFilterHelper.sharTalentPoolQFilter(), null)) {
            if (!ids.contains(share.getLong("talentpool.id"))) {
                ids.add(share.getLong("talentpool.id"));
            }
        }
        return ids;
    }

    /**
     * 这些组织下的公共人才库
     */
    public static QFilter getDefaultPubFilter(List<Long> orgIds) {
        return new QFilter("pooltype", "=", "A").and("org", "in", orgIds);
    }
}
