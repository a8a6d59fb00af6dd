/*
 * Builds the QFilter conditions used across the talent pool pages: pool type, current-user
 * ownership, share records, recruitment type, and the pools visible under a preset tree node. All
 * methods are static and keep no state. User-dependent filters read the current user from the
 * request context at call time.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库查询条件
 */
public class TalentPoolMgtQFilterHelper {

    /**
     * 公共人才库
     */
    public static final String POOL_TYPE_PUB = "A";

    /**
     * 私人人才库
     */
    public static final String POOL_TYPE_PRI = "B";

    private TalentPoolMgtQFilterHelper() {
    }

    /**
     * 页面限定的招聘类型：onRecrutypEntity 为 true 时是招聘类型自身的条件，否则是人才库"招聘类型"字段的条件（未设招聘类型的人才库也可用）
     */
    public static QFilter getRecrutypQFilter(String pageParam, boolean onRecrutypEntity) {
        // For the recruitment type entity itself: only enabled types, narrowed to one number when
        // the page passes one.
        if (onRecrutypEntity) {
            QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
            if (HRStringUtils.isNotEmpty(pageParam)) {
                qFilter.and("number", "=", pageParam);
            }
            return qFilter;
        }
        if (HRStringUtils.isEmpty(pageParam)) {
            // With no page limit, an always-true condition is returned, so callers can combine it
            // without a null check.
            return new QFilter("1", "=", 1);
        }
        // A recrutyp of 0 is an unset reference, so such pools stay usable under any page limit.
        return new QFilter("recrutyp.number", "=", pageParam).or("recrutyp", "=", 0L);
    }

    public static QFilter getQFilter(List<Long> values, String field) {
        return new QFilter(field, "in", values);
    }

    public static QFilter getQFilterByID(Long id) {
        return new QFilter("id", "=", id);
    }

    /**
     * 当前用户创建的私人人才库
     */
    public static QFilter privateTalentPoolQFilter() {
        return new QFilter("pooltype", "=", POOL_TYPE_PRI).and("creator", "=", RequestContext.get().getCurrUserId());
    }

    /**
     * 共享给当前用户的共享记录
     */
    public static QFilter sharTalentPoolQFilter() {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId());
    }

    /**
     * 预置节点下可见的人才库：公共人才库限于权限项的有权组织，私人人才库限于当前用户创建的；有树节点时只取其下级
     */
    public static QFilter getSubQFilter(TPMTreeDto dto, String poolType) {
        QFilter qFilter;
        if (POOL_TYPE_PUB.equals(poolType)) {
            qFilter = new QFilter("pooltype", "=", POOL_TYPE_PUB);
            // Permission is resolved from the dto's app, page and item, while the page helpers
            // pass only the item.
            Pair<Boolean, List<Long>> permOrg = TalentPoolMgtPermHelper.getAllPermOrg(dto.getAppId(), dto.getPageNumber(), dto.getPermissionItem());
            if (!permOrg.getLeft()) {
                qFilter.and(getQFilter(permOrg.getRight(), "org"));
            }
        } else {
            qFilter = privateTalentPoolQFilter();
        }
        // 预置人才库（第1级）不在其下
        qFilter.and(new QFilter("level", ">", 1));
        if (dto.getTreeNode() != null) {
            DynamicObject[] nodePool = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(dto.getTreeNode().getId()));
            // A tree node id with no record gives a condition that matches nothing. Otherwise only
            // strict descendants by path match, and the node itself is excluded.
            qFilter.and(nodePool.length == 0 ? new QFilter("1", "=", 0)
                    : new QFilter("longnumber", "like", nodePool[0].getString("longnumber") + TalentPoolMgtHelper.LONG_NUMBER_SPLIT + "%"));
        }
        return qFilter;
    }
}
