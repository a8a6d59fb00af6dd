/*
 * Deletes talent pools one by one, refusing the four preset ids and any pool that still has child
 * pools. For each deletable pool it removes its tstpm_talentpoolshar share records, then the pool
 * itself, and records the id as a success. Refusals are gathered into one message and mark the
 * whole result unsuccessful, but deletions already made in the same call stay done. Null entries
 * in dataEntities are skipped.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 人才库删除：预置人才库和有下级的人才库不能删除；删除时一并删除共享记录
 */
public class TalentPoolMgtDeleteOperation implements IOperation {

    private static final List<Long> PRESET_IDS = Arrays.asList(1010L, 1020L, 1030L, 1040L);

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        List<String> errors = new ArrayList<>();
        for (DynamicObject pool : dataEntities) {
            if (pool == null) {
                continue;
            }
            long id = pool.getLong("id");
            if (PRESET_IDS.contains(id)) {
                errors.add(pool.getString("name") + "：预置人才库不能删除。");
            } else if (TalentPoolMgtHelper.getInstance().isExists(new QFilter("parent", "=", id))) {
                errors.add(pool.getString("name") + "：存在下级人才库，不能删除。");
            } else {
                // Share rows are deleted first so that no share record is left pointing at a pool
                // that no longer exists.
                DeleteServiceHelper.delete("tstpm_talentpoolshar", new QFilter[]{new QFilter("talentpool", "=", id)});
                DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("id", "=", id)});
                result.getSuccessPkIds().add(id);
            }
        }
        if (!errors.isEmpty()) {
            result.setSuccess(false);
            // Messages for all refused pools are joined with spaces into a single result message.
            result.setMessage(String.join(" ", errors));
        }
    }
}
