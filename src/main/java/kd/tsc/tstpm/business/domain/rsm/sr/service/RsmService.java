package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;

/**
 * 应聘简历页面服务
 */
public class RsmService {

    private static final String ENTRY_RESUME_LIST = "resumelistlentryentity";

    private RsmService() {
    }

    /**
     * 新增简历时，按打开参数 positionid 预置应聘职位
     */
    public static void setPositionData(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        DynamicObject position = positionId == null ? null : RsmPositionHelper.queryOneById(Long.valueOf(positionId.toString()));
        if (position != null) {
            setPosition(view, position);
        }
    }

    /**
     * 打开招聘职位选择列表（仅招聘中、已暂停的职位）
     */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_listf7");
        showParameter.setBillFormId("tssrm_position_add");
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getListFilterParameter().setFilter(new QFilter("positionstatus", "in", Arrays.asList("A", "C")));
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 职位选择返回：设置职位名称 position 和职位ID positionid，未选择时不处理
     */
    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        Object positionId = returnData;
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            positionId = rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue();
        }
        DynamicObject position = positionId == null ? null : RsmPositionHelper.queryOneById(Long.valueOf(positionId.toString()));
        if (position != null) {
            setPosition(view, position);
        }
    }

    private static void setPosition(IFormView view, DynamicObject position) {
        view.getModel().setValue("positionid", position.getLong("id"));
        view.getModel().setValue("position", position.getString("name"));
    }

    /**
     * 由教育经历、工作经历推出最高学历、学校、专业和最近公司、职位
     */
    public static void handlerRsmExpInfo(AppResumeBo bo) {
        DynamicObject rsm = bo.getRsm();
        DynamicObject edu = latest(bo.getEntry("tstpm_srrsmeduexp"));
        if (edu != null) {
            rsm.set("highesteduschool", edu.get("schoolname"));
            rsm.set("highesteducation", edu.get("education"));
            rsm.set("highestspecialty", edu.get("specialty"));
        }
        DynamicObject work = latest(bo.getEntry("tstpm_srrsmworkexp"));
        if (work != null) {
            rsm.set("recentcompany", work.get("company"));
            rsm.set("recentposition", work.get("position"));
        }
    }

    /** 开始日期最晚的经历，没有经历时返回 null */
    private static DynamicObject latest(List<DynamicObject> rows) {
        return rows == null ? null : rows.stream()
            .max(Comparator.comparing(row -> row.getDate("startdate") == null ? new Date(0) : row.getDate("startdate"))).orElse(null);
    }

    /**
     * 预览页“退出”返回：用缓存中编辑后的简历刷新该行的姓名、电话、邮箱（随之重新校验）
     */
    public static void previewResumeExit(IFormView view, JSONObject returnData) {
        if (!HRStringUtils.equals("btn_exit", returnData.getString("btnsign"))) {
            return;
        }
        int rowIndex = returnData.getIntValue("rowIndex");
        String cache = view.getPageCache().get(returnData.getString("pagecacheid"));
        if (cache == null) {
            return;
        }
        DynamicObject rsm = ((AppResumeBo) SerializationUtils.deSerializeFromBase64(cache)).getRsm();
        IDataModel model = view.getModel();
        for (String field : new String[] {"fullname", "phone", "email"}) {
            model.setValue(field, rsm.getString(field), rowIndex);
        }
    }

    /**
     * 预览页“删除”返回：删除该行、缓存的简历和上传的文件
     */
    public static void previewResumeDelete(IFormView view, JSONObject returnData) {
        if (!HRStringUtils.equals("btn_delete", returnData.getString("btnsign"))) {
            return;
        }
        view.getModel().deleteEntryRow(ENTRY_RESUME_LIST, returnData.getIntValue("rowIndex"));
        view.getPageCache().remove(returnData.getString("pagecacheid"));
        FileServiceFactory.getAttachmentFileService().delete(returnData.getString("resumestoadd"));
    }

    /**
     * 清空解析结果列表
     */
    public static void cleanEntryData(IDataModel model) {
        model.deleteEntryData(ENTRY_RESUME_LIST);
    }

    /**
     * 离开预览前重置简历页的编辑状态：清除修改记录和各分组的快照，数据保留
     */
    public static void resetRsmInfo(IFormView resumeView) {
        resumeView.getPageCache().remove(resumeView.getEntityId());
        for (String key : new String[] {"preinfo_data_cache", "coninfo_data_cache", "jobintentioninfo_data_cache", "selfdesc_data_cache"}) {
            resumeView.getPageCache().remove(key);
        }
    }
}
