/*
 * Appends operation records to an application file and supplies the header card service for
 * application file pages. addRsmUpdateOpRecord passes a localized description to addOpRecord.
 * addOpRecord loads the file, adds one row to its oprecord collection stamped with the current
 * user and time, and saves the whole file.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.ORM;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.StdRsmHeadService;

/**
 * 应聘档案服务
 */
public class AppFileMService {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    private AppFileMService() {
    }

    /**
     * 记录一条应聘档案的“简历更新”操作记录
     */
    public static void addRsmUpdateOpRecord(long appFileId) {
        addOpRecord(appFileId, ResManager.loadKDString("更新简历", "AppFileMService_0", "tsc-tstpm-business"));
    }

    /**
     * 在应聘档案上追加一条操作记录，档案不存在时不记录
     */
    public static void addOpRecord(long appFileId, String opDesc) {
        DynamicObject appFile = APP_FILE_HELPER.loadSingle(appFileId);
        if (appFile == null) {
            return;
        }
        // The row is added to the loaded entity's own collection, so saving the parent entity
        // below also persists it. When the file is missing, nothing is written at all.
        DynamicObject record = appFile.getDynamicObjectCollection("oprecord").addNew();
        record.set("opdesc", opDesc);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("optime", new Date());
        ORM.save(new DynamicObject[] {appFile});
    }

    /**
     * 应聘档案页面的头部卡片
     */
    public static HeaderService getAppFileHeaderService(String pageType) {
        return new StdRsmHeadService("tspr_appfile");
    }

    public static HeaderService getRscAppFileHeaderService(String pageType) {
        return new StdRsmHeadService("tspr_appfile");
    }
}
