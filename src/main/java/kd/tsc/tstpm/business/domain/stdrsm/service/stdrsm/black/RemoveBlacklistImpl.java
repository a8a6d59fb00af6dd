/*
 * Takes a resume out of the blacklist. The operation is allowed only from the blacklist status. It
 * deletes the resume's tstpm_blacklist row by primary key, and the base class then restores the
 * effective status and logs the reason. Its messages mirror those of the add case.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;

/**
 * 移出黑名单：删除黑名单记录
 */
public class RemoveBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    public RemoveBlacklistImpl(Long stdRsmId) {
        super(stdRsmId);
    }

    @Override
    public String getDataCheckDesc() {
        return ResManager.loadKDString("简历已删除或不在黑名单中，不能移出黑名单。", "RemoveBlacklistImpl_0", "tsc-tstpm-business");
    }

    @Override
    public String getOperateSuccessDesc() {
        return ResManager.loadKDString("已移出黑名单。", "RemoveBlacklistImpl_1", "tsc-tstpm-business");
    }

    @Override
    public String getOperateReasonFieldCaption() {
        return ResManager.loadKDString("移除原因", "RemoveBlacklistImpl_2", "tsc-tstpm-business");
    }

    @Override
    protected String getFromStatus() {
        return ResumeHisDataStatusEnum.BLACK_LIST.getStatus();
    }

    @Override
    protected String getToStatus() {
        return ResumeHisDataStatusEnum.EFFECTING.getStatus();
    }

    @Override
    protected void operateRecord(String reason) {
        DynamicObject blacklist = BlacklistDataHelper.loadSingle(stdRsmId);
        // When the resume has no blacklist row, nothing is deleted, but the base class still
        // changes the status and writes the log.
        if (blacklist != null) {
            ORM.delete("tstpm_blacklist", new Object[]{blacklist.getPkValue()});
        }
    }
}
