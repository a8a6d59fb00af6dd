/*
 * Checks what the current user may do with candidates and talent pools. A candidate check passes
 * only when the user holds the permission item on the page and also created the candidate.
 * checkPermission turns that result into a TalentPoolFallMessage with counts and one line per
 * denied candidate. A pool check needs the item on tstpm_talentpoolmgt and, for a private pool,
 * that the user created it. The user id is read from RequestContext on every call rather than
 * stored.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolPermEntity;

/**
 * 人才库权限校验。候选人的数据范围：当前用户创建的候选人；按钮权限项即按钮标识，"<>" 为查看权限。
 */
public class CheckPermissionHelper {

    private static final CheckPermissionHelper INSTANCE = new CheckPermissionHelper();
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");
    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    /**
     * Permission item used for viewing the talent list; it is chosen when the button key is the
     * "<>" marker.
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";
    private static final String NOTBTNKEY = "<>";
    private static final String PRIVATE_POOL = "B";

    public static CheckPermissionHelper getInstance() {
        return INSTANCE;
    }

    private static long userId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * 是否有人才列表的查看权限
     */
    public boolean checkTstpmPermission() {
        return PermissionServiceHelper.checkPermission(userId(), "tstpm", "tstpm_stdrsm", VIEW_PERM_ITEM);
    }

    /**
     * 当前用户有该按钮权限、且在数据范围内的候选人
     */
    public List<Long> getCurTalentAuth(String btnKey, List<Long> candidateIds, String pageNumber) {
        // The "<>" marker maps to the view item; any other key is used directly as the permission
        // item.
        String permItem = NOTBTNKEY.equals(btnKey) ? VIEW_PERM_ITEM : btnKey;
        // With no ids or no permission, the method returns an empty list early and runs no query.
        if (candidateIds.isEmpty() || !PermissionServiceHelper.checkPermission(userId(), "tstpm", pageNumber, permItem)) {
            return new ArrayList<>();
        }
        List<Long> ids = new ArrayList<>();
        // The data scope is candidates whose creator is the current user. Ids that are missing or
        // were created by others are left out, and the result follows the query order.
        for (DynamicObject row : STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("id", "in", candidateIds),
            new QFilter("creator", "=", userId())})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public boolean isCurTalentAuth(long candidateId) {
        // Checks the view permission on tstpm_stdrsm.
        return !getCurTalentAuth(NOTBTNKEY, Collections.singletonList(candidateId), "tstpm_stdrsm").isEmpty();
    }

    /**
     * 选中的候选人是否已被删除或拉入黑名单
     */
    public boolean checkDelBlackPermission(List<Long> candidateIds) {
        // Counts the selected resumes that still exist and are neither deleted nor blacklisted.
        int valid = STD_RSM_HELPER.query("id", new QFilter[] {new QFilter("id", "in", candidateIds), new QFilter("datastatus", "not in",
            new String[] {ResumeHisDataStatusEnum.DELETED.getStatus(), ResumeHisDataStatusEnum.BLACK_LIST.getStatus()})}).length;
        // Duplicate ids are not counted because the comparison uses distinct ids. For example, ids
        // [1, 2, 2] with 2 deleted give 1 < 2, so the result is true. An id with no row also makes
        // the result true.
        return valid < new LinkedHashSet<>(candidateIds).size();
    }

    /**
     * 按候选人校验按钮权限：有权限的 id 放入结果，没有权限的逐条列出
     */
    public TalentPoolFallMessage checkPermission(List<Long> candidateIds, String btnName, String btnKey,
            List<TalentPoolMessageEntity> messages, String pageNumber) {
        // A null page number falls back to tstpm_stdrsm.
        List<Long> permitted = getCurTalentAuth(btnKey, candidateIds, pageNumber == null ? "tstpm_stdrsm" : pageNumber);
        TalentPoolFallMessage result = new TalentPoolFallMessage();
        // Goes through the distinct ids in input order and keeps only the permitted ones.
        for (Long id : new LinkedHashSet<>(candidateIds)) {
            if (permitted.contains(id)) {
                result.getCandidateIds().add(id);
            }
        }
        // Error lines are built from the messages list, so a denied id that has no message entry
        // gets no line.
        for (TalentPoolMessageEntity message : messages) {
            if (!permitted.contains(message.getCandidateId())) {
                result.getErrorMsgs().add(String.format(ResManager.loadKDString("%s：您没有“%s”的权限。", "CheckPermissionHelper_0",
                    "tsc-tstpm-business", new Object[0]), message.getName(), btnName));
            }
        }
        // Example: ids [5, 6, 6] with only 5 permitted give a total of 2, a false flag, and a
        // title with the counts 2, 1 and 1.
        int total = new LinkedHashSet<>(candidateIds).size();
        result.setFlag(result.getCandidateIds().size() == total);
        result.setTitleMsg(String.format(ResManager.loadKDString("共%d条数据，%d条可执行“%s”，%d条没有权限。", "CheckPermissionHelper_1",
            "tsc-tstpm-business", new Object[0]), total, result.getCandidateIds().size(), btnName, total - result.getCandidateIds().size()));
        result.setErrorMsgTotal(String.join("\n", result.getErrorMsgs()));
        return result;
    }

    /**
     * 人才库的操作权限：有该权限项，且私有人才库只有创建人可操作
     */
    public boolean hasOperateAuth(long talentPoolId, String permItemId) {
        return hasOperateAuthForList(Collections.singletonList(talentPoolId), permItemId).isFlag();
    }

    public TalentPoolPermEntity hasOperateAuthForList(List<Long> talentPoolIds, String permItemId) {
        TalentPoolPermEntity entity = new TalentPoolPermEntity();
        // The permission item is checked once for the whole list, while the pools are loaded one
        // at a time.
        boolean hasItem = PermissionServiceHelper.checkPermission(userId(), "tstpm", "tstpm_talentpoolmgt", permItemId);
        for (Long poolId : talentPoolIds) {
            DynamicObject pool = POOL_HELPER.queryOne("id,pooltype,creator", poolId);
            // A missing pool is denied. A private pool is allowed only for its creator, and any
            // other pool type is allowed for anyone who holds the item.
            boolean own = pool != null && (!PRIVATE_POOL.equals(pool.getString("pooltype")) || pool.getLong("creator") == userId());
            (hasItem && own ? entity.getIdsWithPerm() : entity.getIdsWithoutPerm()).add(poolId);
        }
        return entity;
    }

    /**
     * 是否有黑名单的权限项
     */
    public boolean checkBlackListPermission(String permItemId) {
        return PermissionServiceHelper.checkPermission(userId(), "tstpm", "tstpm_blacklist", permItemId);
    }
}
