package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

/**
 * 应聘简历通用处理
 */
public class RsmCommonHelper {

    /** 覆盖简历时保留的字段：主键、编号及关联 */
    private static final List<String> KEEP_FIELDS = Arrays.asList("id", "number", "stdrsm", "delivery", "appfile", "rsmsource");

    private RsmCommonHelper() {
    }

    /**
     * 打开应聘档案（新页签），提示不为空时显示成功提示
     */
    public static void showAppFile(IFormView view, Long appFileId, String tip) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tssrm_appfile_view");
        showParameter.setPkId(appFileId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
        if (HRStringUtils.isNotEmpty(tip)) {
            view.showSuccessNotification(tip);
        }
    }

    /**
     * 把新简历的表头字段复制到原简历上，主键、编号及关联保持不变
     */
    public static void copyResume(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty p : to.getDataEntityType().getProperties()) {
            String name = p.getName();
            if (!KEEP_FIELDS.contains(name) && !((DynamicProperty) p).isEntry() && from.containsProperty(name)) {
                to.set(name, from.get(name));
            }
        }
    }

    /**
     * 保存被覆盖的原简历及其经历，并把姓名、联系方式、学历同步到标准简历和应聘档案
     */
    public static void coverOldRsm(AppResumeBo bo, ResumeTypeEnum type) {
        DynamicObject rsm = bo.getRsm();
        rsm.set("modifytime", new Date());
        ResumeBoHelper.saveAppResumeBo(bo);
        DynamicObject stdRsm = ORM.loadSingle(rsm.getLong("stdrsm"), "tstpm_stdrsm");
        if (stdRsm != null) {
            stdRsm.set("fullname", rsm.get("fullname"));
            stdRsm.set("name", rsm.get("fullname"));
            stdRsm.set("phone", rsm.get("phone"));
            stdRsm.set("email", rsm.get("email"));
            stdRsm.set("modifytime", new Date());
            ORM.save(new DynamicObject[] {stdRsm});
        }
        DynamicObject appFile = ORM.loadSingle(rsm.getLong("appfile"), "tspr_appfile");
        if (appFile != null) {
            for (String field : new String[] {"fullname", "phone", "email", "highesteducation", "highesteduschool"}) {
                appFile.set(field, rsm.get(field));
            }
            appFile.set("modifytime", new Date());
            ORM.save(new DynamicObject[] {appFile});
        }
    }
}
