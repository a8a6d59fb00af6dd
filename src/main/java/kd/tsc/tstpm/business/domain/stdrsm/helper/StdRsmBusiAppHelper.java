/*
 * Business checks on a resume's datastatus, plus builders of TableValueSetter rows for the detail
 * page tables: history versions, delivery records and application records. The status checks
 * return an empty string to allow an action and a localized message otherwise; the blacklist-page
 * check falls back on checkStdRsmDataStatus. The delivery and application lists both cover the
 * main resume plus the resumes merged into it, as gathered by stdRsmIds.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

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
        // A missing record is treated as deleted, so both cases give the same message.
        String status = stdRsm == null ? ResumeHisDataStatusEnum.DELETED.getStatus() : stdRsm.getString("datastatus");
        // Deletion is checked before the blacklist, so the deleted message wins.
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
        // On the blacklist page, being blacklisted is the passing case.
        if (stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"))) {
            return "";
        }
        // Otherwise the general check decides: deleted or missing gives its own message, and any
        // other status yields "removed from blacklist". Example: an effective resume gets an empty
        // check and so the "removed from blacklist" message.
        String check = checkStdRsmDataStatus(stdRsmId);
        return check.isEmpty() ? ResManager.loadKDString("该简历已移出黑名单。", "StdRsmBusiAppHelper_2", "tsc-tstpm-business") : check;
    }

    /**
     * 历史版本列表的分录行（传入的版本新的在前）
     */
    public static TableValueSetter getStdRsmHisEntryData(DynamicObject[] hisDys) {
        // Column order must match the argument order of every addRow call below.
        TableValueSetter setter = new TableValueSetter("vid", "stdrsm", "fullname", "version", "createtime", "operate");
        for (DynamicObject his : hisDys) {
            // vid is the version record's primary key and stdrsm its boid; version 3 shows as
            // "V3". Rows follow the array order, so sorting is the caller's job.
            setter.addRow(his.getPkValue(), his.getLong("boid"), his.getString("fullname"), "V" + his.getInt("version"),
                    his.getDate("createtime"), ResManager.loadKDString("引用此版本", "StdRsmBusiAppHelper_3", "tsc-tstpm-business"));
        }
        return setter;
    }

    /**
     * 我应聘的职位：主简历（及合并简历）的投递记录
     */
    public static TableValueSetter getMainStdRsmDeliveryRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        TableValueSetter setter = new TableValueSetter("name", "position", "applytime", "rdelivery", "viewresume");
        // Deliveries of all listed resumes are sorted newest first by delivery.applytime.
        for (DynamicObject rsm : new HRBaseServiceHelper("tstpm_srrsm").query("fullname,delivery",
            new QFilter[] {new QFilter("stdrsm", "in", stdRsmIds(mainStdRsmId, mergeIds))}, "delivery.applytime desc")) {
            DynamicObject delivery = rsm.getDynamicObject("delivery");
            // The rdelivery column gets the delivery's primary key, pairing each row with its
            // record.
            setter.addRow(rsm.getString("fullname"), delivery.getString("postposition.name"), delivery.getDate("applytime"),
                delivery.getPkValue(), ResManager.loadKDString("查看简历", "StdRsmBusiAppHelper_5", "tsc-tstpm-business"));
        }
        return setter;
    }

    /**
     * 应聘记录：主简历（及合并简历）的应聘档案与所处阶段
     */
    public static TableValueSetter getMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        TableValueSetter setter = new TableValueSetter("positionid", "applyposition", "appfileid", "checkappfile",
            "applytime", "stage", "fullname");
        // Application files of all listed resumes, newest application first; position id and name
        // both come from the position reference.
        for (DynamicObject appFile : new HRBaseServiceHelper("tspr_appfile").query("position,applytime,stage,stdrsm",
            new QFilter[] {new QFilter("stdrsm", "in", stdRsmIds(mainStdRsmId, mergeIds))}, "applytime desc")) {
            setter.addRow(appFile.getLong("position"), appFile.getString("position.name"), appFile.getPkValue(),
                ResManager.loadKDString("查看", "StdRsmBusiAppHelper_4", "tsc-tstpm-business"), appFile.getDate("applytime"),
                appFile.getString("stage"), appFile.getString("stdrsm.fullname"));
        }
        return setter;
    }

    /**
     * Main id first, then the merged ids; a null mergeIds list gives just the main id.
     */
    private static List<Long> stdRsmIds(Long mainStdRsmId, List<Long> mergeIds) {
        List<Long> ids = new ArrayList<>();
        ids.add(mainStdRsmId);
        if (mergeIds != null) {
            ids.addAll(mergeIds);
        }
        return ids;
    }
}
