package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;

/**
 * 人才库功能：储备、移出、推荐到职位
 */
public class TalentListFunService {

    private static final String RESERVE = "tstpm_reservere";

    private TalentListFunService() {
    }

    /**
     * 每个人才库与简历的储备记录（未保存），已储备的跳过
     */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RESERVE);
        List<DynamicObject> rows = new ArrayList<>();
        for (Long poolId : talentPoolIds) {
            for (Long stdRsmId : stdRsmIds) {
                if (!ORM.exists(RESERVE, reserveFilters(poolId, stdRsmId))) {
                    DynamicObject row = helper.generateEmptyDynamicObject();
                    row.set("talpool", poolId);
                    row.set("stdrsm", stdRsmId);
                    row.set("creator", RequestContext.get().getCurrUserId());
                    row.set("createtime", new Date());
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * 储备部分失败时的汇总与明细，没有失败时为空
     */
    public static Map<String, String> showReserveRecordMessage(DynamicObject[] rows, OperationResult result) {
        Map<String, String> message = new HashMap<>(2);
        int errors = result.getValidateResult().errorSize();
        if (errors > 0) {
            message.put("titleMsg", String.format(ResManager.loadKDString("共储备%1$s条，成功%2$s条，失败%3$s条。",
                "TalentListFunService_0", "tsc-tstpm-business"), rows.length, rows.length - errors, errors));
            message.put("errorMsgTotal", String.join("\n", result.getValidateResult().getErrors()));
        }
        return message;
    }

    public static void showPageNotification(IFormView view, boolean success, String btnKey) {
        String name = "savetalent".equals(btnKey) ? ResManager.loadKDString("储备", "TalentListFunService_1",
            "tsc-tstpm-business") : btnKey;
        if (success) {
            view.showSuccessNotification(name + ResManager.loadKDString("成功。", "TalentListFunService_2", "tsc-tstpm-business"));
        } else {
            view.showErrorNotification(name + ResManager.loadKDString("失败。", "TalentListFunService_3", "tsc-tstpm-business"));
        }
    }

    /**
     * 删除这些人才库中这些简历的储备记录，返回被删除的记录
     */
    public static DynamicObject[] removeReserveRecord(List<Long> talentPoolIds, List<Long> stdRsmIds) {
        DynamicObject[] rows = new HRBaseServiceHelper(RESERVE).query("id,talpool,stdrsm", new QFilter[] {
            new QFilter("talpool", "in", talentPoolIds), new QFilter("stdrsm", "in", stdRsmIds)});
        List<Object> ids = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        ORM.delete(RESERVE, ids.toArray());
        return rows;
    }

    /**
     * 推荐简历到职位：每个简历与职位生成应聘档案与投递记录；已在该职位应聘或简历不可用的记为失败
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> stdRsmIds, List<Long> positionIds) {
        List<String> errors = new ArrayList<>();
        int total = stdRsmIds.size() * positionIds.size();
        for (Long stdRsmId : stdRsmIds) {
            DynamicObject stdRsm = ORM.loadSingle(stdRsmId, "tstpm_stdrsm");
            for (Long positionId : positionIds) {
                DynamicObject position = ORM.loadSingle(positionId, "tssrm_position_add");
                String error = position == null ? ResManager.loadKDString("%1$s：职位%2$s不存在。", "TalentListFunService_9",
                    "tsc-tstpm-business") : checkAppFile(stdRsm, positionId);
                if (error != null) {
                    errors.add(String.format(error, stdRsm == null ? stdRsmId : stdRsm.getString("fullname"),
                        position == null ? positionId : position.getString("name")));
                    continue;
                }
                createAppFile(stdRsm, positionId);
            }
        }
        if (errors.isEmpty()) {
            return new TalentPoolFallMessage(true, ResManager.loadKDString("推荐成功。", "TalentListFunService_4",
                "tsc-tstpm-business"), "");
        }
        if (total == 1) {
            return new TalentPoolFallMessage(false, errors.get(0), "");
        }
        return new TalentPoolFallMessage(false, String.format(ResManager.loadKDString("共推荐%1$s条，成功%2$s条，失败%3$s条。",
            "TalentListFunService_5", "tsc-tstpm-business"), total, total - errors.size(), errors.size()),
            String.join("\n", errors));
    }

    private static String checkAppFile(DynamicObject stdRsm, Long positionId) {
        if (stdRsm == null || !ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("%1$s：简历已删除或在黑名单中，不能推荐到职位%2$s。", "TalentListFunService_6",
                "tsc-tstpm-business");
        }
        if (ORM.exists("tspr_appfile", new QFilter[] {new QFilter("stdrsm", "=", stdRsm.getPkValue()),
            new QFilter("position", "=", positionId)})) {
            return ResManager.loadKDString("%1$s：已在职位%2$s中应聘。", "TalentListFunService_7", "tsc-tstpm-business");
        }
        return null;
    }

    private static void createAppFile(DynamicObject stdRsm, Long positionId) {
        Date now = new Date();
        DynamicObject appFile = new HRBaseServiceHelper("tspr_appfile").generateEmptyDynamicObject();
        appFile.set("stdrsm", stdRsm.getPkValue());
        appFile.set("fullname", stdRsm.getString("fullname"));
        appFile.set("position", positionId);
        appFile.set("applytime", now);
        appFile.set("stage", ResManager.loadKDString("初筛", "TalentListFunService_8", "tsc-tstpm-business"));
        ORM.save(new DynamicObject[] {appFile});
        DynamicObject delivery = new HRBaseServiceHelper("tstpm_srrdelivery").generateEmptyDynamicObject();
        delivery.set("applytime", now);
        delivery.set("postposition", positionId);
        delivery.set("appfile", appFile.getPkValue());
        ORM.save(new DynamicObject[] {delivery});
        DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
        rsm.set("stdrsm", stdRsm.getPkValue());
        rsm.set("delivery", delivery.getPkValue());
        rsm.set("fullname", stdRsm.getString("fullname"));
        ORM.save(new DynamicObject[] {rsm});
    }

    private static QFilter[] reserveFilters(Long poolId, Long stdRsmId) {
        return new QFilter[] {new QFilter("talpool", "=", poolId), new QFilter("stdrsm", "=", stdRsmId)};
    }
}
