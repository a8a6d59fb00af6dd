/*
 * Template for moving a resume into or out of the blacklist. A subclass supplies the status the
 * resume must have before the operation, the status it has after, the localized messages, and how
 * its own blacklist row is added or deleted. Callers are expected to run checkDataPermission first
 * and show getDataCheckDesc when it fails, because operateBlacklist does not check again.
 * operateBlacklist then changes the blacklist row, sets the resume's status and modify time, and
 * saves a tstpm_blacklistlog row holding the reason.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import java.io.Serializable;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

/**
 * 黑名单操作（加入或移除）：先校验简历当前状态，再操作并记下原因
 */
public abstract class AbstractOperateBlacklist implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This id is the only state the instance carries when serialized; every call reloads the
     * resume from the database.
     */
    protected final Long stdRsmId;

    protected AbstractOperateBlacklist(Long stdRsmId) {
        this.stdRsmId = stdRsmId;
    }

    /**
     * 简历的当前状态是否允许此操作
     */
    public boolean checkDataPermission() {
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, "tstpm_stdrsm");
        // A resume that no longer exists fails the check, and so does one whose datastatus differs
        // from getFromStatus.
        return stdRsm != null && getFromStatus().equals(stdRsm.getString("datastatus"));
    }

    public abstract String getDataCheckDesc();

    public abstract String getOperateSuccessDesc();

    public abstract String getOperateReasonFieldCaption();

    /**
     * 操作前简历应有的状态
     */
    protected abstract String getFromStatus();

    /**
     * 操作后简历的状态
     */
    protected abstract String getToStatus();

    /**
     * 黑名单记录的增删
     */
    protected abstract void operateRecord(String reason);

    public OperationResult operateBlacklist(String reason) {
        // The subclass changes its record before the status update, so an exception thrown there
        // leaves the resume status unchanged.
        operateRecord(reason);
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, "tstpm_stdrsm");
        stdRsm.set("datastatus", getToStatus());
        stdRsm.set("modifytime", new Date());
        ORM.save(new DynamicObject[]{stdRsm});
        DynamicObject log = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType("tstpm_blacklistlog"));
        log.set("stdrsm", stdRsmId);
        // The log's operation type is the target status: adding logs the blacklist status, and
        // removing logs the effective status.
        log.set("operatetype", getToStatus());
        log.set("reason", reason);
        log.set("operator", RequestContext.get().getCurrUserId());
        log.set("operatetime", new Date());
        ORM.save(new DynamicObject[]{log});
        OperationResult result = new OperationResult();
        // The result reports only this one resume id as succeeded.
        result.getSuccessPkIds().add(stdRsmId);
        return result;
    }
}
