/*
 * Saves talent pools one at a time. Each record gets audit fields and a pool type taken from the
 * entity name, then a level and path recomputed from its parent, before it is written. When an
 * existing pool's path changes, every pool under the old path is rewritten with the new prefix and
 * a level shift. If the save options carry a sharers JSON list, the pool's share records are
 * replaced with it.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

/**
 * 人才库保存：按上级算出层级与长编码（移动时连同下级），记录创建/修改信息；私人人才库同时保存共享人
 */
public class TalentPoolMgtSaveOperation implements IOperation {

    private static final HRBaseServiceHelper SHARE_HELPER = new HRBaseServiceHelper("tstpm_talentpoolshar");

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // Entity ids ending in _pri are saved as private pools; every other entity is saved as
        // public.
        String poolType = entity.endsWith("_pri") ? TalentPoolMgtQFilterHelper.POOL_TYPE_PRI : TalentPoolMgtQFilterHelper.POOL_TYPE_PUB;
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject pool : dataEntities) {
            // Loaded before the save so the old path and level are still known. No stored record
            // means a new pool, and only new pools get creator, create time and enabled.
            DynamicObject[] stored = TalentPoolMgtHelper.getDynamicObjects(pool.getLong("id"));
            if (stored.length == 0) {
                pool.set("creator", userId);
                pool.set("createtime", now);
                pool.set("enable", Boolean.TRUE);
            }
            pool.set("pooltype", poolType);
            pool.set("modifier", userId);
            pool.set("modifytime", now);
            DynamicObject parent = TalentPoolMgtHelper.getDynamicObjects(pool.getLong("parent.id"))[0];
            // Level and path follow the parent: a parent at level 2 with path P gives level 3 and
            // path P + separator + this pool's number.
            int level = parent.getInt("level") + 1;
            String longNumber = parent.getString("longnumber") + TalentPoolMgtHelper.LONG_NUMBER_SPLIT + pool.getString("number");
            pool.set("level", level);
            pool.set("longnumber", longNumber);
            SaveServiceHelper.save(new DynamicObject[]{pool});
            if (stored.length > 0) {
                // Runs after the pool itself is saved. The level change is new minus old, so
                // moving a pool from level 3 to level 2 gives -1 for every descendant.
                moveSubPools(stored[0].getString("longnumber"), longNumber, level - stored[0].getInt("level"));
            }
            if (option.containsVariable(TalentSharHelper.SHARERS)) {
                // Handled per pool, so the same sharer list is applied to every record in the
                // batch.
                saveSharers(pool.getLong("id"), JSON.parseArray(option.getVariableValue(TalentSharHelper.SHARERS), UserDto.class));
            }
            result.getSuccessPkIds().add(pool.getPkValue());
        }
    }

    private void moveSubPools(String oldLongNumber, String newLongNumber, int levelChange) {
        // The same path means neither the parent nor the number changed, so nothing moves.
        if (oldLongNumber.equals(newLongNumber)) {
            return;
        }
        DynamicObject[] subPools = TalentPoolMgtHelper.talentPoolMgtServiceHelper.query(TalentPoolMgtHelper.selectProperties(),
                new QFilter[]{new QFilter("longnumber", "like", oldLongNumber + TalentPoolMgtHelper.LONG_NUMBER_SPLIT + "%")});
        for (DynamicObject subPool : subPools) {
            // Only the old prefix is swapped: with old path OLD and new path NEW, a child
            // OLD+separator+X becomes NEW+separator+X, and its suffix is kept as is.
            subPool.set("longnumber", newLongNumber + subPool.getString("longnumber").substring(oldLongNumber.length()));
            subPool.set("level", subPool.getInt("level") + levelChange);
        }
        SaveServiceHelper.save(subPools);
    }

    private void saveSharers(long poolId, List<UserDto> sharers) {
        // Existing shares for the pool are deleted first, so the list replaces them; an empty list
        // leaves the pool unshared.
        DeleteServiceHelper.delete("tstpm_talentpoolshar", new QFilter[]{new QFilter("talentpool", "=", poolId)});
        List<DynamicObject> shares = new ArrayList<>(sharers.size());
        for (UserDto sharer : sharers) {
            DynamicObject share = SHARE_HELPER.generateEmptyDynamicObject();
            share.set("talentpool", poolId);
            share.set("user", sharer.getId());
            shares.add(share);
        }
        SaveServiceHelper.save(shares.toArray(new DynamicObject[0]));
    }
}
