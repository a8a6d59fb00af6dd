package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历业务校验与附表数据
 */
public class StdRsmBusiAppHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StdRsmBusiAppHelper() {
    }

    /**
     * 简历可操作时返回空串，已删除或在黑名单中时返回提示
     */
    public static String checkStdRsmDataStatus(long stdRsmId) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne("datastatus", stdRsmId);
        String status = stdRsm == null ? ResumeHisDataStatusEnum.DELETED.getStatus() : stdRsm.getString("datastatus");
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(status)) {
            return ResManager.loadKDString("该简历已被删除。", "StdRsmBusiAppHelper_0", "tsc-tstpm-business");
        }
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(status)) {
            return ResManager.loadKDString("该简历已加入黑名单。", "StdRsmBusiAppHelper_1", "tsc-tstpm-business");
        }
        return "";
    }

    /**
     * 黑名单简历页面的校验：简历已删除或已移出黑名单时返回提示
     */
    public static String checkBlacklistDetailPageStdRsmDataStatus(long stdRsmId) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne("datastatus", stdRsmId);
        if (stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"))) {
            return "";
        }
        String check = checkStdRsmDataStatus(stdRsmId);
        return check.isEmpty() ? ResManager.loadKDString("该简历已移出黑名单。", "StdRsmBusiAppHelper_2", "tsc-tstpm-business") : check;
    }

    /**
     * 历史版本列表的分录行（传入的版本新的在前）
     */
    public static TableValueSetter getStdRsmHisEntryData(DynamicObject[] hisDys) {
        TableValueSetter setter = new TableValueSetter("vid", "stdrsm", "fullname", "version", "createtime", "operate");
        for (DynamicObject his : hisDys) {
            setter.addRow(his.getPkValue(), his.getLong("boid"), his.getString("fullname"), "V" + his.getInt("version"),
                    his.getDate("createtime"), ResManager.loadKDString("引用此版本", "StdRsmBusiAppHelper_3", "tsc-tstpm-business"));
        }
        return setter;
    }
}
