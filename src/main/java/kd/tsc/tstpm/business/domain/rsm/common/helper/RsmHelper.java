package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 简历帮助类
 */
public class RsmHelper {

    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tstpm_srrsm");

    private static final String PROJECT = "tsc-tstpm-business";

    private RsmHelper() {
    }

    /**
     * 按id查询简历，不存在时返回 null
     */
    public static DynamicObject findOne(long rsmId) {
        return RSM_HELPER.loadSingle(rsmId);
    }

    /**
     * 面板的字段与进入编辑时的快照（cacheKey 下的 JSON）不同时，询问是否放弃修改并返回 true
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey,
            ConfirmCallBackListener listener) {
        String snapshot = view.getPageCache().get(cacheKey);
        if (snapshot == null) {
            return false;
        }
        List<String> changed = new ArrayList<>();
        for (Map.Entry<String, Object> field : JSON.parseObject(snapshot).entrySet()) {
            if (!Objects.equals(snapshotValue(view.getModel().getValue(field.getKey())), field.getValue())) {
                changed.add(view.getModel().getProperty(field.getKey()).getDisplayName().getLocaleValue());
            }
        }
        if (changed.isEmpty()) {
            return false;
        }
        String msg = ResManager.loadKDString("以下信息已修改：%s，确定放弃修改吗？", "RsmHelper_0", PROJECT);
        (parentView == null ? view : parentView).showConfirm(String.format(msg, String.join("、", changed)),
                MessageBoxOptions.YesNo, listener);
        return true;
    }

    /**
     * 快照里保存的字段值：日期为毫秒数，基础资料为id，空文本为 null
     */
    public static Object snapshotValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return "".equals(value) ? null : value;
    }

    public static void showConfirmDeleteRsmExp(String callBackId, IFormView view) {
        view.showConfirm(ResManager.loadKDString("确定删除该经历吗？", "RsmHelper_1", PROJECT), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener(callBackId));
    }

    public static void deleteCacheData(IPageCache pageCache, Long id, String entity) {
        List<DynamicObject> rows = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entity);
        rows.removeIf(row -> id.equals(row.getPkValue()));
        ResumeUtilsHelper.serializeDynamicObject(pageCache, entity, rows);
    }

    /**
     * 有开始、结束日期的经历需要处理日期
     */
    public static boolean dealDateTime(IDataModel model) {
        return model.getProperty("startdate") != null && model.getProperty("endingdate") != null;
    }

    public static void handleRsmExpAfterBindData(IFormView view) {
        Object hitherto = view.getModel().getValue("ishitherto");
        view.setEnable(!Boolean.TRUE.equals(hitherto), "endingdate");
    }

    /**
     * 勾选“至今”时清空并锁定结束日期
     */
    public static void handleExpEditPropertyChange(PropertyChangedArgs args, IFormView view) {
        if ("ishitherto".equals(args.getProperty().getName())) {
            boolean hitherto = Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue());
            if (hitherto) {
                view.getModel().setValue("endingdate", null);
            }
            view.setEnable(!hitherto, "endingdate");
        }
    }

    /**
     * 参加工作时间变化时重算工作年限（月）
     */
    public static void handlerPartwtChange(Date partwt, IFormView view) {
        view.getModel().setValue("workingyears", partwt == null ? 0 : (int) months(partwt, new Date()));
    }

    /**
     * 经历列表：起止时间与时长，如“2019-09 ~ 至今（4年3个月）”
     */
    public static void rsmExpListPackageData(PackageDataEvent event, IFormView listView) {
        DynamicObject row = event.getRowData();
        Date start = row.containsProperty("startdate") ? row.getDate("startdate") : null;
        if (start == null) {
            return;
        }
        boolean hitherto = row.getBoolean("ishitherto");
        Date end = hitherto || row.getDate("endingdate") == null ? new Date() : row.getDate("endingdate");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String text = format.format(start) + " ~ " + (hitherto ? ResManager.loadKDString("至今", "RsmHelper_2", PROJECT)
                : row.getDate("endingdate") == null ? "" : format.format(end));
        String duration = ResumeAnalysisHelper.getWorkYearShow((int) months(start, end));
        text = duration.isEmpty() ? text : text + "（" + duration + "）";
        for (String show : new String[] {"showlengthofstudy", "showlengthofwork", "showprojectduration"}) {
            if (row.containsProperty(show)) {
                row.set(show, text);
                event.setFormatValue(text);
            }
        }
    }

    private static long months(Date start, Date end) {
        return ChronoUnit.MONTHS.between(toLocalDate(start), toLocalDate(end));
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
