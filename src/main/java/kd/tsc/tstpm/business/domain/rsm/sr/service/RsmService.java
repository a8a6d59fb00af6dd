/*
 * Page-level helpers for the application résumé form. Position selection goes through an F7 list
 * whose callback writes the id and the name into the model. Summary fields are derived from
 * experiences held in the page cache, and edited panels are restored from JSON snapshots in the
 * page cache. The preview handlers react to the button sign returned by the preview page and keep
 * the résumé list entry and the page cache in step. resetRsmInfo clears the same snapshot keys the
 * reset methods read.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;

/**
 * 应聘简历页面服务：应聘职位、应聘档案头部、经历汇总、面板还原
 */
public class RsmService {

    private static final String POSITION = "tssrm_position_add";

    private RsmService() {
    }

    /**
     * 打开页面时带入的职位（自定义参数 positionid）
     */
    public static void setPositionData(IFormView view) {
        // The parameter is optional; without it the position fields keep whatever the model
        // already holds.
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        if (positionId != null) {
            setPosition(view, ORM.toLong(positionId));
        }
    }

    /**
     * 选择应聘职位：有效（A）或开放（C）的职位
     */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(POSITION);
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The lookup is limited to status A or C, the same statuses AssignPositionHelper loads for
        // suggestions.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("positionstatus", "in", new String[] {"A", "C"}));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        // Accepts either a list selection, taking the first row's key, or a bare key; an empty
        // selection or a null return changes nothing.
        Object pk = returnData instanceof ListSelectedRowCollection
            ? ((ListSelectedRowCollection) returnData).isEmpty() ? null : ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue()
            : returnData;
        if (pk != null) {
            setPosition(view, ORM.toLong(pk));
        }
    }

    private static void setPosition(IFormView view, long positionId) {
        DynamicObject position = ORM.loadSingle(positionId, POSITION);
        // An id with no position record leaves both model fields unchanged.
        if (position != null) {
            view.getModel().setValue("positionid", positionId);
            view.getModel().setValue("position", position.getString("name"));
        }
    }

    /**
     * 应聘档案页面（tssrm_appfile_view）头部的姓名与联系方式；其他页面不处理
     */
    public static void refreshAppFileHeader(DynamicObject rsm, IFormView appFileView, IFormView sourceView) {
        // A prefix check, so any entity id that starts with tssrm_appfile_view qualifies.
        if (rsm == null || appFileView == null || !appFileView.getEntityId().startsWith("tssrm_appfile_view")) {
            return;
        }
        IDataModel model = appFileView.getModel();
        model.beginInit();
        for (String field : new String[] {"fullname", "phone", "email"}) {
            model.setValue(field, rsm.get(field));
        }
        model.endInit();
    }

    /**
     * 由经历汇总简历头的最高学历、最近工作
     */
    public static void handlerRsmExpInfo(AppResumeBo bo) {
        RsmCommonHelper.deriveHeader(bo);
    }

    /**
     * 先把页面缓存中的经历放入 BO，再汇总
     */
    public static void handlerRsmExpInfo(AppResumeBo bo, IPageCache cache) {
        // Every subpage listed in ResumeConstants.SUBPAGES is replaced from the cache before the
        // derivation runs.
        for (String entity : ResumeConstants.SUBPAGES) {
            bo.setEntry(entity, ResumeUtilsHelper.deserializeDynamicObject(cache, entity));
        }
        handlerRsmExpInfo(bo);
    }

    public static void resetPreInfo(IFormView view) {
        reset(view, "preinfo_data_cache", RsmConstants.KEY_PREINFO_FIELDS);
    }

    public static void resetConInfo(IFormView view) {
        reset(view, "coninfo_data_cache", "phone", "email");
    }

    public static void resetJobIntention(IFormView view) {
        reset(view, "jobintentioninfo_data_cache", "expccity", "expcfunction", "iscompemp", "accplacechange");
    }

    public static void resetSelfDesc(IFormView view) {
        reset(view, "selfdesc_data_cache", "selfevaluation");
    }

    /**
     * 按面板快照还原字段（日期为文本，引用为 id），并删除快照
     */
    private static void reset(IFormView view, String cacheKey, String... fields) {
        String text = view.getPageCache().get(cacheKey);
        // With no snapshot under the key, the model is left as it is.
        if (text == null) {
            return;
        }
        JSONObject snapshot = JSON.parseObject(text);
        IDataModel model = view.getModel();
        model.beginInit();
        for (String field : fields) {
            // A field absent from the snapshot is set to null, because JSONObject.get returns null
            // for a missing key.
            model.setValue(field, snapshot.get(field));
        }
        model.endInit();
        // Removing the snapshot makes a second reset of the same panel a no-op until a new
        // snapshot is stored.
        view.getPageCache().remove(cacheKey);
    }

    /**
     * 预览页“退出”返回：用缓存中编辑后的简历刷新该行的姓名、电话、邮箱（随之重新校验）
     */
    public static void previewResumeExit(IFormView view, JSONObject returnData) {
        // Other button signs are ignored, so the same returned data can be passed to both
        // previewResumeExit and previewResumeDelete.
        if (!HRStringUtils.equals("btn_exit", returnData.getString("btnsign"))) {
            return;
        }
        // fastjson's getIntValue gives 0 when rowIndex is missing, which targets the first row.
        int rowIndex = returnData.getIntValue("rowIndex");
        String cache = view.getPageCache().get(returnData.getString("pagecacheid"));
        if (cache == null) {
            return;
        }
        // The cache entry holds a Base64-serialized AppResumeBo, and only its résumé is read.
        DynamicObject rsm = ((AppResumeBo) SerializationUtils.deSerializeFromBase64(cache)).getRsm();
        IDataModel model = view.getModel();
        for (String field : new String[] {"fullname", "phone", "email"}) {
            // Each of the three fields is read as a string and written into row rowIndex of the
            // entry.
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
        // The row index comes from the returned data, so it must still match the current entry
        // rows when the row is deleted.
        view.getModel().deleteEntryRow("resumelistlentryentity", returnData.getIntValue("rowIndex"));
        view.getPageCache().remove(returnData.getString("pagecacheid"));
        // The value under resumestoadd is passed unchanged to the attachment file service for
        // deletion.
        FileServiceFactory.getAttachmentFileService().delete(returnData.getString("resumestoadd"));
    }

    /**
     * 清空解析结果列表
     */
    public static void cleanEntryData(IDataModel model) {
        model.deleteEntryData("resumelistlentryentity");
    }

    /**
     * 离开预览前重置简历页的编辑状态：清除修改记录和各分组的快照，数据保留
     */
    public static void resetRsmInfo(IFormView resumeView) {
        // The cache entry keyed by the view's own entity id is removed along with the four panel
        // snapshots that reset reads, so later resets find nothing to restore.
        resumeView.getPageCache().remove(resumeView.getEntityId());
        for (String key : new String[] {"preinfo_data_cache", "coninfo_data_cache", "jobintentioninfo_data_cache", "selfdesc_data_cache"}) {
            resumeView.getPageCache().remove(key);
        }
    }
}
