package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * 添加候选人：保存简历及经历、投递记录，匹配或新建标准简历，有职位时建应聘档案，无职位时储备到人才库
 */
public class AddResumeHandleService {

    private static final AddResumeHandleService INSTANCE = new AddResumeHandleService();

    public static AddResumeHandleService getInstance() {
        return INSTANCE;
    }

    /**
     * 候选人已应聘该职位时不保存，返回失败及已有的应聘档案ID
     */
    public SaveCandidateResult handle(AppResumeBo bo, DynamicObject position, Boolean flag, ResumeTypeEnum type) {
        DynamicObject rsm = bo.getRsm();
        Long rsmId = ORM.toLong(rsm.getPkValue());
        DynamicObject stdRsm = matchStdRsm(rsm);
        if (stdRsm != null && position != null) {
            List<Long> appFileIds = ORM.queryIds("tspr_appfile", new QFilter[] {new QFilter("stdrsm", "=", stdRsm.getPkValue()),
                new QFilter("position", "=", position.getPkValue())}, null, 1);
            if (!appFileIds.isEmpty()) {
                return new SaveCandidateResult(false, appFileIds.get(0), ORM.toLong(stdRsm.getPkValue()), rsmId,
                    ResManager.loadKDString("候选人已应聘该职位。", "AddResumeHandleService_0", "tsc-tstpm-business"));
            }
        }
        Date now = new Date();
        if (stdRsm == null) {
            stdRsm = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_stdrsm"));
            for (String field : new String[] {"fullname", "phone", "email"}) {
                stdRsm.set(field, rsm.get(field));
            }
            stdRsm.set("name", rsm.get("fullname"));
            stdRsm.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            stdRsm.set("creator", currentUser());
            stdRsm.set("createtime", now);
            ORM.save(new DynamicObject[] {stdRsm});
        }
        DynamicObject delivery = bo.getDelivery() != null ? bo.getDelivery() : AddResumeService.generateDeliveryDt((DynamicObject) null, null, null, null);
        delivery.set("postposition", position);
        delivery.set("deliveryper", currentUser());
        ORM.save(new DynamicObject[] {delivery});
        rsm.set("stdrsm", stdRsm);
        rsm.set("delivery", delivery);
        rsm.set("modifytime", now);
        Long appFileId = 0L;
        if (position != null) {
            DynamicObject appFile = new DynamicObject(EntityMetadataCache.getDataEntityType("tspr_appfile"));
            for (String field : new String[] {"fullname", "phone", "email", "birthday", "highesteduschool", "highesteducation"}) {
                appFile.set(field, rsm.get(field));
            }
            appFile.set("appres", rsm);
            appFile.set("stdrsm", stdRsm);
            appFile.set("position", position);
            appFile.set("isbinddelyrec", Boolean.TRUE);
            appFile.set("modifier", currentUser());
            appFile.set("modifytime", now);
            ORM.save(new DynamicObject[] {appFile});
            appFileId = ORM.toLong(appFile.getPkValue());
            rsm.set("appfile", appFile);
            delivery.set("appfile", appFile);
            ORM.save(new DynamicObject[] {delivery});
        }
        ResumeBoHelper.saveAppResumeBo(bo);
        if (position == null && bo.getTalentId() != null && bo.getTalentId() != 0L) {
            ORM.save(TalentListFunService.saveReserveRecord(Collections.singletonList(bo.getTalentId()),
                Collections.singletonList(ORM.toLong(stdRsm.getPkValue()))));
        }
        return new SaveCandidateResult(true, appFileId, ORM.toLong(stdRsm.getPkValue()), rsmId, "");
    }

    /** 简历已关联的标准简历，否则按手机号、再按邮箱匹配未删除的标准简历 */
    private static DynamicObject matchStdRsm(DynamicObject rsm) {
        QFilter notDeleted = new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.DELETED.getStatus()).or("datastatus", "=", null);
        long linked = rsm.getLong("stdrsm");
        if (linked != 0L && ORM.exists("tstpm_stdrsm", new QFilter[] {new QFilter("id", "=", linked), notDeleted})) {
            return ORM.loadSingle(linked, "tstpm_stdrsm");
        }
        for (String field : new String[] {"phone", "email"}) {
            String value = rsm.getString(field);
            if (HRStringUtils.isNotEmpty(value)) {
                List<DynamicObject> found = ORM.load("tstpm_stdrsm", new QFilter[] {new QFilter(field, "=", value), notDeleted}, null, 1);
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
        }
        return null;
    }

    private static DynamicObject currentUser() {
        return ORM.toRef("bos_user", RequestContext.get().getCurrUserId());
    }
}
