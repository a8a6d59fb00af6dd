/*
 * Shared resume logic used by the page helpers. It covers field checks that return a message, or
 * "" when the check passes. It compares snapshots kept in the page cache, and saves or overwrites
 * the resume header, experiences, standard resume and application files. It merges and sorts
 * experience rows and derives header fields from education and work rows. Experience saves and
 * deletes made through the entity helpers end in `refreshDerivedFields`. `updateRsmInfo` then
 * keeps those database values unless the page changed them.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 应聘简历公共方法：校验、缓存比较、更新与覆盖、经历排序
 */
public class RsmCommonHelper {

    /**
     * Project name passed to `ResManager.loadKDString` for this class's messages.
     */
    private static final String PROJECT = "tsc-tstpm-business";

    private static final String RSM = "tstpm_srrsm";

    /**
     * 标准简历也保存的字段，变更时需同步标准简历
     */
    private static final List<String> STD_RSM_FIELDS = Arrays.asList("fullname", "phone", "email");

    /**
     * 由经历汇总或提交状态决定的字段：页面自快照后未改动时以库中为准
     */
    private static final List<String> DERIVED_FIELDS = Arrays.asList("highesteducation", "highesteduschool",
        "highestspecialty", "recentcompany", "recentposition", "waitsubmit");

    /**
     * 简历头字段之外（页面、关联）不覆盖的字段
     */
    private static final List<String> NOT_COPY_FIELDS = Arrays.asList("id", "number", "stdrsm", "delivery");

    /**
     * 简易、完整模式的面板
     */
    private static final String[] COMPLETE_PANELS = {"panel_perinfo", "panel_contactinfo", "panel_jobintention",
        "panel_selfdesc", "advpanel_workrelaexp", "advpanel_eduexp", "advpanel_langexp", "advpanel_wordexp",
        "advpanel_prjexp"};

    private RsmCommonHelper() {
    }

    /**
     * 手机号、邮箱至少填一项
     */
    public static String checkPhoneEmail(DynamicObject rsm, IFormView view, String phoneField, String emailField) {
        // The check fails only when both fields are empty. Either one filled returns "".
        if (HRStringUtils.isEmpty(rsm.getString(phoneField)) && HRStringUtils.isEmpty(rsm.getString(emailField))) {
            return SrRsmKDString.phoneOrEmailMust();
        }
        return "";
    }

    /**
     * 国内外手机号、邮箱格式及长度校验
     */
    public static String validPhoneEmail(DynamicObject rsm, IFormView view) {
        // Only the first failing check is reported. Phone format is checked first, then email
        // length before email format, so an overlong malformed email reports the length error.
        // Empty values skip their checks.
        String phone = rsm.getString("phone");
        if (HRStringUtils.isNotEmpty(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            return SrRsmKDString.phoneError();
        }
        String email = rsm.getString("email");
        if (HRStringUtils.isNotEmpty(email) && email.length() > RsmConstants.MAX_EMAIL_LENGTH) {
            return SrRsmKDString.emailLengthError();
        }
        if (HRStringUtils.isNotEmpty(email) && !ResumeAnalysisHelper.checkEmail(email)) {
            return SrRsmKDString.emailError();
        }
        return "";
    }

    /**
     * 基本信息必填项：姓名、性别
     */
    public static String checkMustInput(DynamicObject rsm, IFormView view) {
        List<String> empty = new ArrayList<>();
        for (String field : new String[] {"fullname", "gender"}) {
            if (HRStringUtils.isEmpty(rsm.getString(field))) {
                // Collects localized display names. With both fields empty, the message lists
                // fullname's name then gender's, joined by "、".
                empty.add(rsm.getDataEntityType().getProperty(field).getDisplayName().getLocaleValue());
            }
        }
        return empty.isEmpty() ? "" : String.format(ResManager.loadKDString("请填写必填项：%s。", "RsmCommonHelper_0", PROJECT),
            String.join("、", empty));
    }

    /**
     * 籍贯须属于所填的国家/地区
     */
    public static String checkAdminDivision(DynamicObject rsm, IFormView view) {
        DynamicObject nativePlace = rsm.getDynamicObject("nativeplace");
        long countryId = rsm.getLong("country");
        // The check is skipped when no native place is set or the country id is 0.
        if (nativePlace != null && countryId != 0L && nativePlace.getLong("country") != countryId) {
            return ResManager.loadKDString("籍贯不属于所选国家/地区。", "RsmCommonHelper_1", PROJECT);
        }
        return "";
    }

    /**
     * 实体快照的缓存键
     */
    public static String getCacheEntityKey(DynamicObject entity) {
        // For an entity of type tstpm_srrsm with primary key 123, the key is
        // "snapshot_tstpm_srrsm_123".
        return "snapshot_" + entity.getDataEntityType().getName() + "_" + ORM.toLong(entity.getPkValue());
    }

    /**
     * 与快照相比，标准简历也保存的字段是否有变化
     */
    public static boolean dataIsChanged(IPageCache cache, DynamicObject rsm) {
        String text = cache.get(getCacheEntityKey(rsm));
        // With no snapshot, the resume counts as changed, so callers treat the standard resume
        // fields as needing a sync.
        if (text == null) {
            return true;
        }
        DynamicObject snapshot = (DynamicObject) SerializationUtils.deSerializeFromBase64(text);
        for (String field : STD_RSM_FIELDS) {
            // Only the three standard resume fields are compared. Changes to any other field
            // return false.
            if (!Objects.equals(snapshot.get(field), rsm.get(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用页面简历组装更新用的简历 BO
     */
    public static AppResumeBo getUpdateResumeBo(DynamicObject rsm, DynamicObject delivery, Long talentId) {
        AppResumeBo bo = new AppResumeBo(rsm, delivery == null ? rsm.getDynamicObject("delivery") : delivery);
        bo.setTalentId(talentId);
        return bo;
    }

    /**
     * 保存简历头；需要时同步标准简历
     */
    public static void updateRsmInfo(DynamicObject rsm, AppResumeBo bo, Boolean updateModifier, boolean syncStdRsm,
        IPageCache cache) {
        DynamicObject saving = bo.getRsm();
        // The stored record is loaded only when a snapshot exists. Without a cache or a snapshot,
        // every value in the BO's resume is saved as it stands.
        String text = cache == null ? null : cache.get(getCacheEntityKey(saving));
        DynamicObject stored = text == null ? null : RsmHelper.findOne(ORM.toLong(saving.getPkValue()));
        if (stored != null) {
            DynamicObject snapshot = (DynamicObject) SerializationUtils.deSerializeFromBase64(text);
            for (String field : DERIVED_FIELDS) {
                // References are compared by primary key through `valueOf`. An unchanged page
                // value is replaced by the stored one, which `refreshDerivedFields` may have
                // updated since the snapshot. For example: snapshot education pk 5, page still 5,
                // database 7 gives 7. If the page changed it to 6, 6 is kept.
                if (Objects.equals(valueOf(snapshot.get(field)), valueOf(saving.get(field)))) {
                    saving.set(field, stored.get(field));
                }
            }
        }
        // A null flag counts as false, so modifier and time are left alone.
        if (Boolean.TRUE.equals(updateModifier)) {
            saving.set("modifytime", new Date());
            saving.set("modifier", ORM.toRef("bos_user", kd.bos.context.RequestContext.get().getCurrUserId()));
        }
        ORM.save(new DynamicObject[] {saving});
        if (syncStdRsm) {
            syncStdRsm(saving);
        }
    }

    private static Object valueOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static void syncStdRsm(DynamicObject rsm) {
        // The standard resume id is read from the "stdrsm" value. When no standard resume loads,
        // nothing is written.
        DynamicObject stdRsm = ORM.loadSingle(rsm.getLong("stdrsm"), "tstpm_stdrsm");
        if (stdRsm != null) {
            for (String field : STD_RSM_FIELDS) {
                stdRsm.set(field, rsm.get(field));
            }
            // The standard resume's "name" also follows the resume's fullname.
            stdRsm.set("name", rsm.get("fullname"));
            stdRsm.set("modifytime", new Date());
            ORM.save(new DynamicObject[] {stdRsm});
        }
    }

    /**
     * 把新录入的简历头字段复制到原简历上，id、编号及关联不变
     */
    public static void copyResume(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty p : to.getDataEntityType().getProperties()) {
            String name = p.getName();
            // Null source values and properties missing from the source are skipped. Copying
            // therefore never clears a field on the target.
            if (!NOT_COPY_FIELDS.contains(name) && from.containsProperty(name) && from.get(name) != null) {
                to.set(name, from.get(name));
            }
        }
    }

    /**
     * 覆盖原简历：简历头、各经历、标准简历及应聘档案
     */
    public static void coverOldRsm(AppResumeBo bo, ResumeTypeEnum type) {
        DynamicObject rsm = bo.getRsm();
        long rsmId = ORM.toLong(rsm.getPkValue());
        // FROM sets source "1" and every other type sets "3".
        rsm.set("rsmsource", type == ResumeTypeEnum.FROM ? "1" : "3");
        rsm.set("modifytime", new Date());
        ORM.save(new DynamicObject[] {rsm});
        for (String entity : ResumeConstants.SUBPAGES) {
            List<DynamicObject> rows = bo.getEntry(entity);
            if (rows == null) {
                continue;
            }
            // Same rule as `ResumeBoHelper.saveAppResumeBo`: a null entry leaves stored rows
            // alone, and otherwise old rows are deleted before the new ones are saved.
            ORM.delete(entity, ORM.queryIds(entity, new QFilter("rsm", "=", rsmId).toArray(), null, 0).toArray());
            saveExpRows(entity, rows, rsmId);
        }
        // The header is re-derived from the rows just saved. The standard resume is then synced
        // from a freshly loaded record, so it sees the saved header.
        refreshDerivedFields(rsmId);
        syncStdRsm(ORM.loadSingle(rsmId, RSM));
        // Each application file whose "appres" is this resume gets six header fields copied from
        // the stored resume, plus a new modify time.
        for (DynamicObject appFile : ORM.load("tspr_appfile", new QFilter("appres", "=", rsmId).toArray(), null, 0)) {
            DynamicObject stored = ORM.loadSingle(rsmId, RSM);
            for (String field : new String[] {"fullname", "phone", "email", "birthday", "highesteduschool", "highesteducation"}) {
                appFile.set(field, stored.get(field));
            }
            appFile.set("modifytime", new Date());
            ORM.save(new DynamicObject[] {appFile});
        }
    }

    /**
     * 库中简历的经历与额外（缓存）经历合并，同 id 以额外的为准，按开始日期倒序
     */
    public static List<DynamicObject> getAllExpSortList(Long rsmId, List<DynamicObject> extraRows, String entity) {
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        // A null or 0 resume id skips the database load. `deriveRecentWork` relies on this to sort
        // only the rows it passes in.
        if (rsmId != null && rsmId != 0L) {
            for (DynamicObject row : ORM.load(entity, new QFilter("rsm", "=", rsmId).toArray(), null, 0)) {
                rows.put(ORM.toLong(row.getPkValue()), row);
            }
        }
        if (extraRows != null) {
            for (DynamicObject row : extraRows) {
                // Keyed by primary key, so an extra row replaces a stored row with the same id,
                // and new ids are appended.
                rows.put(ORM.toLong(row.getPkValue()), row);
            }
        }
        List<DynamicObject> sorted = new ArrayList<>(rows.values());
        // Sorting happens only when the first row has a "startdate" property. Otherwise the
        // load-then-extra order is kept. Dates run latest first with nulls last, so 2020-03, null,
        // 2018-01 become 2020-03, 2018-01, null.
        if (!sorted.isEmpty() && sorted.get(0).containsProperty("startdate")) {
            sorted.sort(Comparator.comparing((DynamicObject row) -> row.getDate("startdate"),
                Comparator.nullsLast(Comparator.reverseOrder())));
        }
        return sorted;
    }

    /**
     * 渠道简历的经历合并排序，规则同 getAllExpSortList
     */
    public static List<DynamicObject> getAllExpSortListSC(Long rsmId, List<DynamicObject> cached, String entity) {
        return getAllExpSortList(rsmId, cached, entity);
    }

    /**
     * 非草稿简历未提交则改变简历库中的简历待提交状态
     */
    public static void outTransaction(Long rsmId, Boolean waitSubmit) {
        // Does nothing when the resume no longer exists.
        DynamicObject rsm = ORM.loadSingle(rsmId, RSM);
        if (rsm != null) {
            rsm.set("waitsubmit", waitSubmit);
            ORM.save(new DynamicObject[] {rsm});
        }
    }

    /**
     * 打开应聘档案并提示
     */
    public static void showAppFile(IFormView view, Long appFileId, String tip) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tssrm_appfile_view");
        parameter.setPkId(appFileId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
        // The success notification appears only for a non-empty tip.
        if (HRStringUtils.isNotEmpty(tip)) {
            view.showSuccessNotification(tip);
        }
    }

    /**
     * 简易模式只显示简易录入面板，完整模式显示各信息面板
     */
    public static void showSimpleRsm(IFormView view, boolean simple) {
        view.setVisible(simple, "panel_simplersm");
        view.setVisible(!simple, COMPLETE_PANELS);
        // "completemodeck" is true in complete mode, written without a change event through
        // `setInitValue`.
        setInitValue(view.getModel(), "completemodeck", !simple);
    }

    /**
     * 工作年限显示，如 3年2个月
     */
    public static void setShowWorkYears(int months, IFormView view) {
        // Zero or negative months display as an empty string.
        setInitValue(view.getModel(), "showworkyears", months > 0 ? ResumeAnalysisHelper.getWorkYearShow(months) : "");
    }

    /**
     * 按出生日期显示年龄
     */
    public static void setShowAge(IFormView view) {
        Date birthday = view.getModel().getDataEntity().getDate("birthday");
        // Age is null when there is no birthday.
        setInitValue(view.getModel(), "age", birthday == null ? null : ResumeAnalysisHelper.calculateAge(birthday));
    }

    private static void setInitValue(IDataModel model, String field, Object value) {
        // Fields absent from the page's entity are skipped silently. The value is written between
        // `beginInit` and `endInit` rather than as a normal edit.
        if (model.getDataEntityType().getProperty(field) != null) {
            model.beginInit();
            model.setValue(field, value);
            model.endInit();
        }
    }

    public static void saveExpRows(String entity, List<DynamicObject> rows, Long rsmId) {
        for (DynamicObject row : rows) {
            // Every row is pointed at the resume by reference before one batch save.
            row.set("rsm", ORM.toRef(RSM, rsmId));
        }
        ORM.save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * 草稿简历（dataSource "1"）只删缓存，否则删库中记录；返回是否删了库中记录
     */
    static boolean deleteExp(String entity, IPageCache parentCache, Long expId, String dataSource) {
        // dataSource "1" marks a draft whose rows live only in the parent page cache. The return
        // value tells callers whether the header must be re-derived from the database.
        if ("1".equals(dataSource)) {
            RsmHelper.deleteCacheData(parentCache, expId, entity);
            return false;
        }
        ORM.delete(entity, new Object[] {expId});
        return true;
    }

    /**
     * 由库中经历刷新简历头的最高学历与最近工作
     */
    static void refreshDerivedFields(Long rsmId) {
        DynamicObject rsm = ORM.loadSingle(rsmId, RSM);
        if (rsm == null) {
            return;
        }
        // Only education and work rows are loaded, since only they feed the derived header fields.
        AppResumeBo bo = new AppResumeBo(rsm);
        for (String entity : new String[] {"tstpm_srrsmeduexp", "tstpm_srrsmworkexp"}) {
            bo.setEntry(entity, getAllExpSortList(rsmId, null, entity));
        }
        deriveHeader(bo);
        ORM.save(new DynamicObject[] {rsm});
    }

    /**
     * 最高学历（学校、专业）取学历编码最大的教育经历，最近公司、职位取开始日期最晚的工作经历
     */
    public static void deriveHeader(AppResumeBo bo) {
        deriveHighestEdu(bo.getRsm(), bo.getEntry("tstpm_srrsmeduexp"));
        deriveRecentWork(bo.getRsm(), bo.getEntry("tstpm_srrsmworkexp"));
    }

    public static void deriveHighestEdu(DynamicObject rsm, List<DynamicObject> edus) {
        // Rows without an education are ignored. The highest is the greatest education number
        // compared as strings, and on a tie the earlier row wins. With no match, all three fields
        // are cleared.
        DynamicObject highest = edus == null ? null : edus.stream().filter(e -> e.getDynamicObject("education") != null)
            .max(Comparator.comparing((DynamicObject e) -> e.getDynamicObject("education").getString("number"))).orElse(null);
        rsm.set("highesteducation", highest == null ? null : highest.get("education"));
        rsm.set("highesteduschool", highest == null ? null : highest.get("schoolname"));
        // Specialty is cleared to "" rather than null.
        rsm.set("highestspecialty", highest == null ? "" : highest.getString("specialty"));
    }

    public static void deriveRecentWork(DynamicObject rsm, List<DynamicObject> works) {
        // `getAllExpSortList` with id 0 sorts only the given rows, latest start first. Rows with
        // no start date go last.
        List<DynamicObject> sortedWorks = works == null ? new ArrayList<>() : getAllExpSortList(0L, works, "tstpm_srrsmworkexp");
        rsm.set("recentcompany", sortedWorks.isEmpty() ? "" : sortedWorks.get(0).getString("company"));
        rsm.set("recentposition", sortedWorks.isEmpty() ? "" : sortedWorks.get(0).getString("position"));
    }
}
