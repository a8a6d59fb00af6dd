package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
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
        parameter.getListFilterParameter().getQFilters().add(new QFilter("positionstatus", "in", new String[] {"A", "C"}));
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        Object pk = returnData instanceof ListSelectedRowCollection
            ? ((ListSelectedRowCollection) returnData).isEmpty() ? null : ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue()
            : returnData;
        if (pk != null) {
            setPosition(view, ORM.toLong(pk));
        }
    }

    private static void setPosition(IFormView view, long positionId) {
        DynamicObject position = ORM.loadSingle(positionId, POSITION);
        if (position != null) {
            view.getModel().setValue("positionid", positionId);
            view.getModel().setValue("position", position.getString("name"));
        }
    }

    /**
     * 应聘档案页面（tssrm_appfile_view）头部的姓名与联系方式；其他页面不处理
     */
    public static void refreshAppFileHeader(DynamicObject rsm, IFormView appFileView, IFormView sourceView) {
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
        if (text == null) {
            return;
        }
        JSONObject snapshot = JSON.parseObject(text);
        IDataModel model = view.getModel();
        model.beginInit();
        for (String field : fields) {
            model.setValue(field, snapshot.get(field));
        }
        model.endInit();
        view.getPageCache().remove(cacheKey);
    }
}
