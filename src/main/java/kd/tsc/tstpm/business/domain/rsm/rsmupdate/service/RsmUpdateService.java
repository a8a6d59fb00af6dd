/*
 * Backs the form where a candidate edits an invited resume. initRsmData copies the resume into the
 * page model and serializes each experience entity's rows into the page cache. loadChildPage shows
 * the head page and the experience lists. The edit, cache and reset methods let each panel be
 * edited and rolled back from a JSON snapshot. submitData copies the model back onto the stored
 * resume, marks it updated and replaces each entity's stored rows with the cached ones. The resume
 * id cached under RSM_ID links these calls, so initRsmData must run before the file and submit
 * methods.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ObjectArrays;

import kd.bos.bill.OperationStatus;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.common.constants.rsm.rsmupdate.RsmUpdateConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;

/**
 * 简历更新页面：简历及其经历在提交前保存在页面模型与页面缓存中
 */
public class RsmUpdateService {

    private static final String PROJECT = "tsc-tstpm-business";

    /**
     * These fields are enabled together and snapshotted together as the job intention panel.
     */
    private static final String[] JOB_INTENTION_FIELDS = {"expccity", "expcfunction", "iscompemp", "accplacechange"};

    /**
     * 个人信息面板：个人信息字段及手机号、邮箱
     */
    private static final String[] PER_INFO_FIELDS = ObjectArrays.concat(RsmConstants.KEY_PREINFO_FIELDS,
            new String[] {"phone", "email"}, String.class);

    /**
     * Maps each panel key to the fields that cacheDataModel snapshots and resetPanel restores. The
     * panel key is also the cache key of its snapshot, and cacheDataModel accepts only these keys.
     */
    private static final Map<String, String[]> PANEL_FIELDS = ImmutableMap.of("panel_perinfo", PER_INFO_FIELDS, "panel_jobintention", JOB_INTENTION_FIELDS, "panel_selfdesc",
            new String[] {"selfevaluation"});

    /**
     * 经历列表所在的容器
     */
    private static final Map<String, String> EXP_CONTAINERS = ImmutableMap.of("tstpm_srrsmupdateworkrela",
            "flexpanelcontent_workrela", "tstpm_srrsmupdateeduexp", "flexpanelcontent_eduexp",
            "tstpm_srrsmupdatelangabl", "flexpanelcontent_langexp", "tstpm_srrsmupdateworkexp",
            "flexpanelcontent_workexp", "tstpm_srrsmupdateprjexp", "flexpanelcontent_prjexp");

    /**
     * Cache key of the head page id, which refreshHeadPage uses to find the head view.
     */
    private static final String HEAD_PAGE_ID = "head_pageid";

    /**
     * Cache key of the resume id. initRsmData sets it, and storedResumeFile and submitData read
     * it.
     */
    private static final String RSM_ID = "rsm_id";

    /**
     * Holds an uploaded file URL between the confirm prompt and confirmUploadResume.
     */
    private static final String RESUME_URL = "cache_resume_url";

    private RsmUpdateService() {
    }

    /**
     * 显示头部面板与五个经历列表
     */
    public static void loadChildPage(IFormView view) {
        FormShowParameter head = FormShowHelper.createFormShowParameter("tstpm_srrsmupdatehead", "headpanel",
                ShowType.InContainer, null);
        view.showForm(head);
        // The head page id is cached right after showing, so that refreshHeadPage can find the
        // view later.
        view.getPageCache().put(HEAD_PAGE_ID, head.getPageId());
        EXP_CONTAINERS.forEach((entity, container) -> reloadRsmExpView(entity, container, view));
    }

    /**
     * 简历写入页面模型，其经历写入页面缓存
     */
    public static void initRsmData(IFormView view) {
        // The cast requires the objId custom parameter to be a Long.
        long rsmId = (Long) view.getFormShowParameter().getCustomParam("objId");
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // Every field except id is copied, so the page entity keeps its own id while holding the
        // resume's values.
        ResumeUtilsHelper.copyObj(rsm, view.getModel().getDataEntity(), Collections.singleton("id"));
        IPageCache pageCache = view.getPageCache();
        pageCache.put(RSM_ID, String.valueOf(rsmId));
        for (String entity : RsmUpdateConstants.RSMUPDATE_RSM.values()) {
            // Each entity's rows are loaded by their rsm reference and cached. submitData later
            // saves from this cache, not from the database.
            ResumeUtilsHelper.serializeDynamicObject(pageCache, entity, List.of(expRows(entity, rsmId)));
        }
    }

    public static void loadAnchor(IFormView view, String anchorKey) {
        view.updateControlMetadata("anchorcontrolap", ImmutableMap.of("selected", anchorKey));
    }

    public static void editPreInfoButtonClick(IFormView view, Boolean edit) {
        setPanelEdit(view, edit, "bar_per", PER_INFO_FIELDS);
    }

    public static void editJobIntentionInfoButtonClick(IFormView view, Boolean edit) {
        setPanelEdit(view, edit, "bar_jobintention", JOB_INTENTION_FIELDS);
    }

    public static void editSelfButtonClick(IFormView view, Boolean edit) {
        setPanelEdit(view, edit, "bar_self", "selfevaluation");
    }

    private static void setPanelEdit(IFormView view, Boolean edit, String bar, String... fields) {
        // Editing enables the fields and swaps the edit button for save and cancel, and FALSE
        // reverses all three. The buttons are named bar plus edit, save or cancel, for example
        // bar_peredit.
        view.setEnable(edit, fields);
        view.setVisible(!edit, bar + "edit");
        view.setVisible(edit, bar + "save", bar + "cancel");
    }

    /**
     * 面板字段的快照（JSON）
     */
    public static void cacheDataModel(IPageCache pageCache, String panelKey, DynamicObject entity) {
        // Values pass through RsmHelper.snapshotValue, and nulls are kept in the JSON. resetPanel
        // therefore also clears fields that were empty before editing.
        Map<String, Object> snapshot = new LinkedHashMap<>();
        for (String field : PANEL_FIELDS.get(panelKey)) {
            snapshot.put(field, RsmHelper.snapshotValue(entity.get(field)));
        }
        pageCache.put(panelKey, JSON.toJSONString(snapshot, SerializerFeature.WriteMapNullValue));
    }

    public static void removePageCache(IFormView view, String panelKey) {
        view.getPageCache().remove(panelKey);
        view.getPageCache().remove(panelKey + view.getEntityId());
    }

    public static void resetPreInfo(IFormView view) {
        resetPanel(view, "panel_perinfo");
        editPreInfoButtonClick(view, Boolean.FALSE);
    }

    public static void resetJobIntentionInfo(IFormView view) {
        resetPanel(view, "panel_jobintention");
        editJobIntentionInfoButtonClick(view, Boolean.FALSE);
    }

    public static void resetSelfDesc(IFormView view) {
        resetPanel(view, "panel_selfdesc");
        editSelfButtonClick(view, Boolean.FALSE);
    }

    private static void resetPanel(IFormView view, String panelKey) {
        // Without a snapshot the model is left unchanged and only the cache entries are removed.
        String snapshot = view.getPageCache().get(panelKey);
        if (snapshot != null) {
            IDataModel model = view.getModel();
            JSON.parseObject(snapshot).forEach((field, value) -> {
                // Every snapshot field must exist in the model for this cast. Date fields are
                // expected in the JSON as millisecond numbers and are turned back into Date; for
                // example, 1000 becomes new Date(1000).
                boolean date = "date".equals(((DynamicProperty) model.getProperty(field)).getFieldType());
                model.setValue(field, date && value != null ? new Date(((Number) value).longValue()) : value);
            });
        }
        removePageCache(view, panelKey);
    }

    /**
     * 姓名必填，手机号与邮箱至少填一项且格式正确
     */
    public static boolean validData(IFormView view) {
        DynamicObject rsm = view.getModel().getDataEntity();
        String phone = rsm.getString("phone");
        String email = rsm.getString("email");
        String tip = null;
        // The checks run in order and only the first failure is shown. fullname, phone and email
        // are expected to be non-null strings. Phone and email count as missing only when empty,
        // so a whitespace-only value goes on to the format check.
        if (rsm.getString("fullname").trim().isEmpty()) {
            tip = ResManager.loadKDString("请填写姓名。", "RsmUpdateService_0", PROJECT);
        } else if (phone.isEmpty() && email.isEmpty()) {
            tip = ResManager.loadKDString("手机号和邮箱至少填写一项。", "RsmUpdateService_1", PROJECT);
        } else if (!phone.isEmpty() && !ResumeAnalysisHelper.checkPhone(phone)) {
            tip = ResManager.loadKDString("手机号格式不正确。", "RsmUpdateService_2", PROJECT);
        } else if (!email.isEmpty() && !ResumeAnalysisHelper.checkEmail(email)) {
            tip = ResManager.loadKDString("邮箱格式不正确。", "RsmUpdateService_3", PROJECT);
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip == null;
    }

    public static void refreshHeadPage(IFormView view) {
        // If loadChildPage has not cached a head page yet, nothing is refreshed.
        IFormView headView = view.getView(view.getPageCache().get(HEAD_PAGE_ID));
        if (headView != null) {
            RsmUpdateHeadService.setHeadData(headView);
        }
    }

    public static void setRsmUpdateHeadDisplay(IFormView view, boolean show) {
        view.setVisible(show, "headpanel");
    }

    /**
     * 打开经历表单：无主键时新增，否则编辑
     */
    public static void showBaseForm(String entityId, Long pkId, String caption, CloseCallBack closeCallBack,
            IFormView view) {
        BaseShowParameter parameter = FormShowHelper.createBaseFormShowParameter(entityId, null, ShowType.Modal, null);
        parameter.setCaption(caption);
        parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        if (pkId != null) {
            // The row id is passed as the custom parameter pkId, not as the form's own primary
            // key.
            parameter.setCustomParam("pkId", pkId);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 在容器中显示经历列表；已显示时刷新
     */
    public static void reloadRsmExpView(String entityId, String containerKey, IFormView view) {
        // The first call shows the list and caches its page id under the container key. Later
        // calls, including a second loadChildPage, only refresh the list.
        IFormView listView = view.getView(view.getPageCache().get(containerKey));
        if (listView != null) {
            listView.invokeOperation("refresh");
            return;
        }
        ListShowParameter parameter = RsmHelper.expListParameter(entityId, entityId, containerKey);
        view.showForm(parameter);
        view.getPageCache().put(containerKey, parameter.getPageId());
    }

    /**
     * 由这类经历得出的简历字段（最高学历或最近工作），规则同 RsmCommonHelper.deriveHeader
     */
    public static void setParentModelData(List<DynamicObject> rows, DynamicObject parentEntity, String entity) {
        // Only education and work experience affect header fields; any other entity leaves
        // parentEntity unchanged. The names compared here are the stored entities, not the list
        // ids in EXP_CONTAINERS.
        if ("tstpm_srrsmeduexp".equals(entity)) {
            RsmCommonHelper.deriveHighestEdu(parentEntity, rows);
        } else if ("tstpm_srrsmworkexp".equals(entity)) {
            RsmCommonHelper.deriveRecentWork(parentEntity, rows);
        }
    }

    public static void handleAfterUpload(UploadEvent evt, IFormView view, ConfirmCallBackListener listener) {
        Object[] urls = evt.getUrls();
        // With no uploaded URL, nothing is cached and no question is asked.
        if (urls == null || urls.length == 0) {
            return;
        }
        String url = (String) urls[0];
        // Only the first URL is used. It stays in the cache until confirmUploadResume reads and
        // removes it.
        view.getPageCache().put(RESUME_URL, url);
        String msg = ResManager.loadKDString("确定使用文件“%s”作为简历附件吗？", "RsmUpdateService_4", PROJECT);
        view.showConfirm(String.format(msg, fileName(url)), MessageBoxOptions.YesNo, listener);
    }

    public static void confirmUploadResume(IFormView view) {
        String url = view.getPageCache().get(RESUME_URL);
        // The URL is removed before it is applied, so a repeated confirm finds nothing and
        // setResumeFile does nothing.
        view.getPageCache().remove(RESUME_URL);
        setResumeFile(view, url);
    }

    public static void loadLocalRsmFile(IFormView view, ConfirmCallBackListener listener) {
        String stored = storedResumeFile(view);
        // The stored file is read from the database copy of the resume, not from the page model,
        // so a file set on the page but not yet submitted is not offered. resumestoadd is expected
        // to be a non-null string.
        if (stored.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("简历中没有已保存的简历文件。", "RsmUpdateService_5", PROJECT));
            return;
        }
        String msg = ResManager.loadKDString("确定载入已保存的简历文件“%s”吗？", "RsmUpdateService_6", PROJECT);
        view.showConfirm(String.format(msg, fileName(stored)), MessageBoxOptions.YesNo, listener);
    }

    public static void confirmUploadLocalResume(IFormView view) {
        // The stored value is read again when the user confirms, not kept from the prompt.
        setResumeFile(view, storedResumeFile(view));
    }

    private static String storedResumeFile(IFormView view) {
        return RsmHelper.findOne(Long.parseLong(view.getPageCache().get(RSM_ID))).getString("resumestoadd");
    }

    private static void setResumeFile(IFormView view, String url) {
        // A null or empty URL leaves the model unchanged and shows no message.
        if (url == null || url.isEmpty()) {
            return;
        }
        view.getModel().setValue("resumestoadd", url);
        String msg = ResManager.loadKDString("简历附件为“%s”。", "RsmUpdateService_7", PROJECT);
        view.showSuccessNotification(String.format(msg, fileName(url)));
    }

    private static String fileName(String url) {
        // Returns the text after the last slash. A URL without a slash is returned whole, because
        // lastIndexOf gives -1 and substring starts at 0. Example: a/b/cv.pdf gives cv.pdf.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void handlerBirthdayChange(Date birthday, IFormView view) {
        // Clearing the birthday sets age to 0, which the head summary then leaves out.
        view.getModel().setValue("age", birthday == null ? 0 : ResumeAnalysisHelper.calculateAge(birthday));
    }

    /**
     * 更新链接仍然有效且尚未提交过
     */
    public static boolean checkUpdateStatus(IFormView view) {
        // Re-checks the token from this form's show parameter, so an expired link or an update
        // submitted in another window is caught. The message comes from findInvitedRsm.
        return InviteUpdateService.findInvitedRsm((String) view.getFormShowParameter().getCustomParam("token"),
                view) != null;
    }

    public static boolean checkDeliverStatus(IFormView view) {
        return checkUpdateStatus(view);
    }

    /**
     * 简历及其经历写入数据库，同步标准简历，邀请标记为已更新
     */
    public static void submitData(IFormView view) {
        long rsmId = Long.parseLong(view.getPageCache().get(RSM_ID));
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        // Page values are copied onto the freshly loaded resume, leaving out id, so the stored
        // record keeps its identity.
        ResumeUtilsHelper.copyObj(view.getModel().getDataEntity(), rsm, Collections.singleton("id"));
        // From this point on, findInvitedRsm refuses this resume's link.
        rsm.set("updatestatus", InviteUpdateService.STATUS_UPDATED);
        RsmCommonHelper.updateRsmInfo(rsm, new AppResumeBo(rsm), Boolean.TRUE, true, view.getPageCache());
        for (String entity : RsmUpdateConstants.RSMUPDATE_RSM.values()) {
            saveExpRows(entity, rsmId, ResumeUtilsHelper.deserializeDynamicObject(view.getPageCache(), entity));
        }
        view.showSuccessNotification(ResManager.loadKDString("简历已更新。", "RsmUpdateService_8", PROJECT));
    }

    private static DynamicObject[] expRows(String entity, long rsmId) {
        return new HRBaseServiceHelper(entity).query("*", new QFilter[] {new QFilter("rsm", "=", rsmId)});
    }

    /**
     * 已删除的经历从数据库删除，其余新增或更新
     */
    private static void saveExpRows(String entity, long rsmId, List<DynamicObject> rows) {
        // These are the ids of the cached rows; any stored row whose id is not in this set was
        // deleted on the page. Example: stored ids 1, 2 and 3 with cached ids 1, 3 and 4 delete 2,
        // then save 1, 3 and 4.
        Set<Object> kept = new HashSet<>();
        for (DynamicObject row : rows) {
            kept.add(row.getPkValue());
        }
        List<DynamicObject> removed = new java.util.ArrayList<>();
        for (DynamicObject row : expRows(entity, rsmId)) {
            if (!kept.contains(row.getPkValue())) {
                removed.add(row);
            }
        }
        // Deletion runs before saving. When nothing was removed, an empty array is passed.
        OperationServiceHelper.executeOperate("delete", entity, removed.toArray(new DynamicObject[0]),
                OperateOption.create());
        RsmCommonHelper.saveExpRows(entity, rows, rsmId);
    }
}
