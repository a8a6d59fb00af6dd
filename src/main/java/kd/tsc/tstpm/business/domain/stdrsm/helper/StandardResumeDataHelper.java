package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import java.util.Date;
import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 标准简历数据
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StandardResumeDataHelper() {
    }

    /**
     * 一份标准简历（含 sourcevid 与各区块字段）
     */
    public static DynamicObject queryOne(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * 按储备记录重写简历所在的人才库
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        for (Long stdRsmId : stdRsmIds) {
            DynamicObject stdRsm = STD_RSM_HELPER.loadSingle(stdRsmId);
            DynamicObjectCollection pools = stdRsm.getDynamicObjectCollection("talentpool");
            pools.clear();
            for (DynamicObject reserve : new HRBaseServiceHelper("tstpm_reservere").query("talpool",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)})) {
                pools.addNew().set("fbasedataid", reserve.getDynamicObject("talpool"));
            }
            ORM.save(new DynamicObject[] {stdRsm});
        }
    }

    public static void updateModifyTime(List<Long> stdRsmIds) {
        for (Long stdRsmId : stdRsmIds) {
            DynamicObject stdRsm = STD_RSM_HELPER.loadSingle(stdRsmId);
            stdRsm.set("modifytime", new Date());
            stdRsm.set("modifier", RequestContext.get().getCurrUserId());
            ORM.save(new DynamicObject[] {stdRsm});
        }
    }
}
