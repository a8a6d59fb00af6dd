/*
 * Page logic for the resume form and its experience pages. It checks whether the resume or an
 * experience may still be edited, and loads experience lists into panel containers. It fills
 * duration columns and keeps end dates no earlier than start dates. It also asks before discarding
 * changes. A change check reads a panel snapshot from the page cache, stores the names of the
 * changed fields, and then shows one confirm dialog for them. Draft resumes (dataSource "1") keep
 * experiences in the parent page cache instead of the database.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 应聘简历页面方法：可编辑校验、经历列表、变更提示、经历日期
 */
public class RsmHelper {

    private static final String PROJECT = "tsc-tstpm-business";

    private static final String RSM = "tstpm_srrsm";

    /**
     * Five experience lists in display order, each an entity and its container key. This set
     * includes work relations.
     */
    private static final String[][] EXP_LISTS = {{"tstpm_srrsmworkrela", "flexpanelcontent_workrela"},
        {"tstpm_srrsmeduexp", "flexpanelcontent_eduexp"}, {"tstpm_srrsmlangabl", "flexpanelcontent_langexp"},
        {"tstpm_srrsmworkexp", "flexpanelcontent_workexp"}, {"tstpm_srrsmprjexp", "flexpanelcontent_prjexp"}};

    private RsmHelper() {
    }

    public static DynamicObject findOne(long rsmId) {
        return ORM.loadSingle(rsmId, RSM);
    }

    /**
     * 已保存的简历被删除，或其应聘档案已结束（appstatus C）时不可编辑
     */
    public static boolean appFileValidCanEdit(IFormView view) {
        long rsmId = view.getModel().getDataEntity().getLong("id");
        // A new resume (id 0) or a draft is always editable, with no database check.
        if (rsmId == 0L || "1".equals(view.getFormShowParameter().getCustomParam("dataSource"))) {
            return true;
        }
        String tip = null;
        if (findOne(rsmId) == null) {
            tip = ResManager.loadKDString("简历已被删除，请刷新页面。", "RsmHelper_0", PROJECT);
        } else if (ORM.exists("tspr_appfile", new QFilter("appres", "=", rsmId).and("appstatus", "=", "C").toArray())) {
            tip = ResManager.loadKDString("应聘流程已结束，简历不可编辑。", "RsmHelper_1", PROJECT);
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        // The tip is shown only on failure, and the result is true exactly when no tip was set.
        return tip == null;
    }

    /**
     * 已保存简历的经历须仍在库中
     */
    public static boolean rsmExpValidCanEdit(long expId, String entity, IFormView view) {
        // Drafts skip the check, since their rows are not in the database.
        if ("1".equals(view.getFormShowParameter().getCustomParam("dataSource"))
            || ORM.exists(entity, new QFilter("id", "=", expId).toArray())) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("该经历已被删除，请刷新页面。", "RsmHelper_2", PROJECT));
        return false;
    }

    public static void reloadExpList(IFormView view) {
        long rsmId = view.getModel().getDataEntity().getLong("id");
        for (String[] list : EXP_LISTS) {
            reloadRsmExpView(list[0], list[1], rsmId, view);
        }
    }

    /**
     * 在容器中显示一类经历的列表（页面的经历列表布局 <页面>explist）
     */
    public static void reloadRsmExpView(String entity, String containerKey, Long rsmId, IFormView view) {
        // The list form id is the page entity id plus "explist", so page tstpm_srrsm uses
        // tstpm_srrsmexplist.
        ListShowParameter parameter = expListParameter(view.getEntityId() + "explist", entity, containerKey);
        // A null resume id is sent as "0".
        parameter.setCustomParam("rsm_id", String.valueOf(rsmId == null ? 0L : rsmId));
        // The page's dataSource is passed on so the list can tell draft rows from stored ones.
        parameter.setCustomParam("dataSource", view.getFormShowParameter().getCustomParam("dataSource"));
        view.showForm(parameter);
    }

    /**
     * 在容器 containerKey 中显示经历 entity 的列表（列表布局 formId）的参数
     */
    public static ListShowParameter expListParameter(String formId, String entity, String containerKey) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(entity);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(containerKey);
        return parameter;
    }

    /**
     * 经历列表的时长列：开始 ~ 结束（至今），及年月数
     */
    public static void rsmExpListPackageData(PackageDataEvent e, IFormView listView) {
        DynamicObject row = e.getRowData();
        for (String field : new String[] {"showlengthofstudy", "showlengthofwork", "showprojectduration"}) {
            // Every duration field present on the row gets the same text, and rows without
            // "startdate" are left alone.
            if (row.containsProperty(field) && row.containsProperty("startdate")) {
                row.set(field, duration(row));
            }
        }
    }

    private static String duration(DynamicObject row) {
        Date start = row.getDate("startdate");
        // With "ishitherto" set, the stored end date is ignored and the period runs to today.
        boolean hitherto = row.containsProperty("ishitherto") && row.getBoolean("ishitherto");
        Date end = hitherto ? null : row.getDate("endingdate");
        if (start == null) {
            return "";
        }
        String endText = end == null ? ResManager.loadKDString("至今", "RsmHelper_3", PROJECT) : HRDateTimeUtils.format(end);
        // Counts whole months between local dates. From 2020-01-15 to 2021-03-10 gives 13, shown
        // with that month count after the date range.
        long months = ChronoUnit.MONTHS.between(toLocal(start), end == null ? LocalDate.now() : toLocal(end));
        return HRDateTimeUtils.format(start) + " ~ " + endText + " (" + ResumeAnalysisHelper.getWorkYearShow((int) months) + ")";
    }

    /**
     * 开始时间不晚于结束时间：开始时间的最大值为结束时间，结束时间的最小值为开始时间
     */
    public static void setDataControlMinMax(Date startDate, Date endingDate, IFormView view) {
        DateEdit start = view.getControl("startdate");
        // A null date is passed on as it stands.
        start.setMaxDate(endingDate);
        DateEdit end = view.getControl("endingdate");
        end.setMinDate(startDate);
    }

    private static LocalDate toLocal(Date date) {
        // Dates are converted in the server's default time zone.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static void showConfirmDeleteRsmExp(String callbackId, IFormView view) {
        view.showConfirm(SrRsmKDString.rsmDeleteTips(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(callbackId));
    }

    public static void deleteCacheData(IPageCache cache, Long id, String entity) {
        List<DynamicObject> rows = ResumeUtilsHelper.deserializeDynamicObject(cache, entity);
        // Primary keys are compared as long values, so a row whose id matches in another numeric
        // type is still removed.
        rows.removeIf(row -> ORM.toLong(row.getPkValue()) == ORM.toLong(id));
        ResumeUtilsHelper.serializeDynamicObject(cache, entity, rows);
    }

    /**
     * 页面记录了变更字段时提示是否放弃修改（显示在 parentView 上，若给出），返回是否已提示
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, ConfirmCallBackListener listener) {
        return showChanges(view, parentView, view.getEntityId(), listener);
    }

    /**
     * 同上，只看一个面板的变更
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey,
        ConfirmCallBackListener listener) {
        String snapshot = view.getPageCache().get(cacheKey);
        // Without a panel snapshot, any change list already stored under cacheKey plus entity id
        // decides the dialog.
        if (snapshot == null) {
            return showChanges(view, parentView, cacheKey + view.getEntityId(), listener);
        }
        // the panel's snapshot (field → value, see snapshotValue) is compared with the page
        List<String> names = new ArrayList<>();
        // Each snapshot entry is field to value. The page value is normalized by `snapshotValue`,
        // and both sides are compared as JSON text.
        JSON.parseObject(snapshot).forEach((field, value) -> {
            if (!Objects.equals(JSON.toJSONString(snapshotValue(view.getModel().getValue(field))), JSON.toJSONString(value))) {
                names.add(view.getModel().getProperty(field).getDisplayName().getLocaleValue());
            }
        });
        // The change list overwrites any earlier one, and `showChanges` reads it back under the
        // same key.
        view.getPageCache().put(cacheKey + view.getEntityId(), JSON.toJSONString(names));
        return showChanges(view, parentView, cacheKey + view.getEntityId(), listener);
    }

    /**
     * 面板快照中的字段值：日期为毫秒数，基础资料为id，空文本为 null
     */
    public static Object snapshotValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        // Empty text becomes null so a cleared field matches a snapshot that held no value.
        return "".equals(value) ? null : value;
    }

    private static boolean showChanges(IFormView view, IFormView parentView, String key, ConfirmCallBackListener listener) {
        String text = view.getPageCache().get(key);
        // A missing or empty list shows nothing and returns false.
        List<String> names = text == null ? Collections.emptyList() : JSON.parseArray(text, String.class);
        if (names.isEmpty()) {
            return false;
        }
        String msg = String.format(ResManager.loadKDString("以下内容已修改：%s。确认放弃修改？", "RsmHelper_4", PROJECT),
            String.join("、", names));
        (parentView == null ? view : parentView).showConfirm(msg, MessageBoxOptions.YesNo, listener);
        return true;
    }

    /**
     * 草稿简历（dataSource 1）编辑经历时，数据取自父页面缓存中 pkId 那一行
     */
    public static void setExpEditDataModel(BizDataEventArgs e, IFormView view, String entityId) {
        Object pkId = view.getFormShowParameter().getCustomParam("pkId");
        // Only a draft opened with a "pkId" is replaced by the cached row. Otherwise the
        // platform-loaded data stays.
        if ("1".equals(view.getFormShowParameter().getCustomParam("dataSource")) && pkId != null) {
            e.setDataEntity(ResumeUtilsHelper.findExpById(view.getParentView().getPageCache(), ORM.toLong(pkId), entityId));
        }
    }

    public static boolean dealDateTime(IDataModel model) {
        // True only when the edit page's entity has both "startdate" and "endingdate"; the model
        // is not changed.
        return model.getDataEntityType().getProperty("startdate") != null
            && model.getDataEntityType().getProperty("endingdate") != null;
    }

    /**
     * 结束日期不早于开始日期；至今时结束日期不可编辑
     */
    public static void handleRsmExpAfterBindData(IFormView view) {
        DynamicObject exp = view.getModel().getDataEntity();
        if (exp.containsProperty("ishitherto")) {
            // The end date is disabled while "ishitherto" is on.
            view.setEnable(!exp.getBoolean("ishitherto"), "endingdate");
        }
        setEndingDateMin(view, exp.getDate("startdate"));
    }

    private static void setEndingDateMin(IFormView view, Date start) {
        view.updateControlMetadata("endingdate", Collections.singletonMap("mindate", HRDateTimeUtils.format(start)));
    }

    public static void handleExpEditPropertyChange(PropertyChangedArgs e, IFormView view) {
        String name = e.getProperty().getName();
        // Only the first change-set entry is read.
        Object value = e.getChangeSet()[0].getNewValue();
        if ("ishitherto".equals(name)) {
            if (Boolean.TRUE.equals(value)) {
                // Turning "ishitherto" on clears the end date, while turning it off only
                // re-enables the field.
                view.getModel().setValue("endingdate", null);
            }
            view.setEnable(!Boolean.TRUE.equals(value), "endingdate");
        } else if ("startdate".equals(name)) {
            setEndingDateMin(view, (Date) value);
        }
    }

    /**
     * 参加工作时间变更：重算工作年限（月）及其显示
     */
    public static void handlerPartwtChange(Date partwt, IFormView view) {
        // A null date gives 0. A future date gives a negative count, which is stored as 0, while
        // `setShowWorkYears` shows "" for it.
        int months = partwt == null ? 0 : (int) ChronoUnit.MONTHS.between(toLocal(partwt), LocalDate.now());
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue("workingyears", Math.max(months, 0));
        model.endInit();
        RsmCommonHelper.setShowWorkYears(months, view);
    }
}
