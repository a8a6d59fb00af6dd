/*
 * Static helpers for the candidate flow: building unsaved delivery records, either from loaded
 * objects or from ids, and recounting a position's candidates.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 添加候选人服务
 */
public class AddResumeService {

    private AddResumeService() {
    }

    /**
     * 新的投递记录（未保存）：招聘渠道、应聘方式、简历获取方式、渠道名称，投递时间为当前时间
     */
    public static DynamicObject generateDeliveryDt(DynamicObject recruchnlMedia, DynamicObject appMthd, DynamicObject resacqMthd,
        DynamicObject recruchnlnm) {
        // The record is only built, not saved; in AddResumeHandleService the caller sets the
        // position and saves it.
        DynamicObject delivery = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_srrdelivery"));
        delivery.set("recruchnlmedia", recruchnlMedia);
        delivery.set("appmthd", appMthd);
        delivery.set("resacqmthd", resacqMthd);
        delivery.set("recruchnlnm", recruchnlnm);
        // The apply time is always the moment of the call, never a value passed in.
        delivery.set("applytime", new Date());
        delivery.set("isfiledisplay", Boolean.TRUE);
        return delivery;
    }

    /**
     * 同上，各项以ID给出（0 为无）
     */
    public static DynamicObject generateDeliveryDt(Long recruchnlMediaId, Long appmthdId, Long resacqmthdId, Long recruchnlnmId) {
        // Loads each of the four base data records by id from its own entity, then delegates to
        // the overload that takes objects.
        return generateDeliveryDt(ORM.loadSingle(recruchnlMediaId, "tsrbd_recruchnlmedia"), ORM.loadSingle(appmthdId, "tsrbd_appmthd"),
            ORM.loadSingle(resacqmthdId, "tsrbd_resacqmthd"), ORM.loadSingle(recruchnlnmId, "tsrbd_recruchnlnm"));
    }

    /**
     * 重新统计并保存职位的候选人数（该职位的应聘档案数）
     */
    public static void updatePositionCandidateNumber(DynamicObject position) {
        // Counts every application file for the position with no row limit, then overwrites
        // candidatenum and saves the position, so a repeated call with unchanged data stores the
        // same number.
        long count = ORM.queryIds("tspr_appfile", new QFilter[] {new QFilter("position", "=", position.getPkValue())}, null, 0).size();
        position.set("candidatenum", count);
        ORM.save(new DynamicObject[] {position});
    }
}
