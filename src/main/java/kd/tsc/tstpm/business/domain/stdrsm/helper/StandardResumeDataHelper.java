package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
     * 简历（含 id 与所列字段）
     */
    public static DynamicObject[] batchQuerySelectFieldsyById(List<Long> ids, String selectFields) {
        return STD_RSM_HELPER.query("id, " + selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static Map<Long, DynamicObject> batchQueryStdRsmToMap(List<Long> stdRsmIds) {
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject stdRsm : batchQuerySelectFieldsyById(stdRsmIds, "fullname, number")) {
            map.put(stdRsm.getLong("id"), stdRsm);
        }
        return map;
    }

    /**
     * 用户（id、名称、邮箱）
     */
    public static DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        return ORM.load("bos_user", new QFilter[]{new QFilter("id", "in", userIds)}, null, 0).toArray(new DynamicObject[0]);
    }

    /**
     * 发送成功后记下候选人的激活信息：最近的联系操作、时间与累计次数
     */
    public static void updateStdRsmActivationInfo(String btnNum, List<Long> stdRsmIds) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        for (DynamicObject stdRsm : stdRsms) {
            stdRsm.set("activatetype", btnNum);
            stdRsm.set("activatetime", new Date());
            stdRsm.set("activatecount", stdRsm.getInt("activatecount") + 1);
        }
        ORM.save(stdRsms);
    }
}
