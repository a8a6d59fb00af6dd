/*
 * Adds a resume to the blacklist. The operation is allowed only from the effective status. It
 * writes a new tstpm_blacklist row marked as a manual source, and the base class flow then sets
 * the resume to the blacklist status. The three localized strings are the check failure message,
 * the success message and the caption of the reason field.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;

/**
 * 加入黑名单：新增手动来源的黑名单记录
 */
public class AddBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    public AddBlacklistImpl(Long stdRsmId) {
        super(stdRsmId);
    }

    @Override
    public String getDataCheckDesc() {
        return ResManager.loadKDString("简历已删除或已在黑名单中，不能加入黑名单。", "AddBlacklistImpl_0", "tsc-tstpm-business");
    }

    @Override
    public String getOperateSuccessDesc() {
        return ResManager.loadKDString("已加入黑名单。", "AddBlacklistImpl_1", "tsc-tstpm-business");
    }

    @Override
    public String getOperateReasonFieldCaption() {
        return ResManager.loadKDString("加入原因", "AddBlacklistImpl_2", "tsc-tstpm-business");
    }

    @Override
    protected String getFromStatus() {
        return ResumeHisDataStatusEnum.EFFECTING.getStatus();
    }

    @Override
    protected String getToStatus() {
        return ResumeHisDataStatusEnum.BLACK_LIST.getStatus();
    }

    @Override
    protected void operateRecord(String reason) {
        DynamicObject blacklist = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_blacklist"));
        // One timestamp is used for both the create time and the modify time, so the two match on
        // the new row.
        Date now = new Date();
        // The resume is stored as a reference built from its id, so the resume does not have to be
        // loaded here.
        blacklist.set("stdrsm", ORM.toRef("tstpm_stdrsm", stdRsmId));
        blacklist.set("blareason", reason);
        blacklist.set("addsource", BlackListSourceEnum.MANUAL.getSource());
        blacklist.set("creator", RequestContext.get().getCurrUserId());
        blacklist.set("createtime", now);
        blacklist.set("modifier", RequestContext.get().getCurrUserId());
        blacklist.set("modifytime", now);
        // This row is saved on its own, before the base class updates the resume status and writes
        // the log.
        ORM.save(new DynamicObject[]{blacklist});
    }
}
