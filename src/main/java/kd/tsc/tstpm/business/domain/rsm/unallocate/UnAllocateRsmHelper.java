/*
 * Supports the unallocated résumé list page. The status checks read each résumé's standard résumé
 * status, assignPosition opens the assignment dialog, and validateTalentRight stores the selected
 * ids in the page cache before opening a talent pool lookup. handleClosedCallback finishes both
 * dialogs: it refreshes the list after an assignment and, for the talent pool lookup, reads the
 * cached ids back to save reserve records. The remaining methods build list filters and blacklist
 * results from the same unallocated résumé entity.
 */
package kd.tsc.tstpm.business.domain.rsm.unallocate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * 待分配简历：状态校验、分配职位、储备到人才库、黑名单及筛选条件
 */
public class UnAllocateRsmHelper {

    private static final String PROJECT = "tsc-tstpm-business";

    /**
     * Page cache key written by validateTalentRight and read by handleClosedCallback, so the
     * talent pool lookup must be opened through validateTalentRight first.
     */
    private static final String KEY_TALENT_RSM_IDS = "savetalent_rsmids";

    private UnAllocateRsmHelper() {
    }

    /**
     * 简历ID → 其标准简历的数据状态
     */
    public static Map<Long, String> getStdRsmStatusMap(List<Long> rsmIds) {
        Map<Long, String> statusMap = new HashMap<>(rsmIds.size());
        // An empty input returns an empty map without a query.
        if (rsmIds.isEmpty()) {
            return statusMap;
        }
        for (DynamicObject row : ORM.query(AssignPositionHelper.UNALLOCATED, "id, stdrsm.datastatus",
            new QFilter[] {new QFilter("id", "in", rsmIds)}, null, 0)) {
            // Ids with no résumé row are absent from the map, and validateIsRsmDelete relies on
            // that to spot missing résumés.
            statusMap.put(row.getLong("id"), row.getString("stdrsm.datastatus"));
        }
        return statusMap;
    }

    public static String getStdRsmChangeTip() {
        return ResManager.loadKDString("候选人信息已变更或已删除，请刷新后重试。", "UnAllocateRsmHelper_0", PROJECT);
    }

    /**
     * 有简历或其标准简历已删除时，在 tipView 上提示 tip 并返回 true
     */
    public static boolean validateIsRsmDelete(List<Long> rsmIds, IFormView tipView, String tip) {
        Map<Long, String> statusMap = getStdRsmStatusMap(rsmIds);
        // Duplicates in rsmIds are collapsed first so they do not count as missing. For ids [1, 1,
        // 2] with both rows present, the map size is 2 against a set size of 2 and the check
        // passes; if row 2 is gone, 1 < 2 and the tip is shown.
        if (statusMap.size() < new LinkedHashSet<>(rsmIds).size() || statusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())) {
            tipView.showErrorNotification(tip);
            return true;
        }
        return false;
    }

    /**
     * 打开分配职位弹窗，未选择简历时提示
     */
    public static void assignPosition(List<Long> rsmIds, AbstractFormPlugin plugin) {
        // An empty selection only shows a tip and opens nothing.
        if (rsmIds.isEmpty()) {
            plugin.getView().showTipNotification(selectDataTip());
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_assignposition");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The ids are copied into a new ArrayList and passed to the dialog under rsmIDList.
        parameter.setCustomParam("rsmIDList", new ArrayList<>(rsmIds));
        // The callback action id is the form id, and handleClosedCallback matches on it.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "tstpm_assignposition"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 分配职位、储备到人才库弹窗关闭后的处理
     */
    public static void handleClosedCallback(AbstractFormPlugin plugin, ClosedCallBackEvent e) {
        IFormView view = plugin.getView();
        Object returnData = e.getReturnData();
        // Only a return value of exactly Boolean.TRUE counts as a completed assignment; any other
        // close does nothing.
        if ("tstpm_assignposition".equals(e.getActionId()) && Boolean.TRUE.equals(returnData)) {
            view.showSuccessNotification(ResManager.loadKDString("分配职位成功。", "UnAllocateRsmHelper_1", PROJECT));
            refresh(view);
        } else if ("savetalent".equals(e.getActionId()) && returnData instanceof ListSelectedRowCollection
            && !((ListSelectedRowCollection) returnData).isEmpty()) {
            List<Long> poolIds = new ArrayList<>();
            for (Object pk : ((ListSelectedRowCollection) returnData).getPrimaryKeyValues()) {
                poolIds.add(ORM.toLong(pk));
            }
            // Reads the ids that validateTalentRight cached; the cache entry is not removed here.
            List<Long> rsmIds = JSON.parseArray(view.getPageCache().get(KEY_TALENT_RSM_IDS), Long.class);
            List<Long> stdRsmIds = new ArrayList<>();
            for (DynamicObject row : ORM.query(AssignPositionHelper.UNALLOCATED, "stdrsm", new QFilter[] {new QFilter("id", "in", rsmIds)}, null, 0)) {
                // Résumés with no standard résumé, whose id reads as 0, are left out of the
                // reserve.
                if (row.getLong("stdrsm") != 0L) {
                    stdRsmIds.add(row.getLong("stdrsm"));
                }
            }
            DynamicObject[] records = TalentListFunService.saveReserveRecord(poolIds, stdRsmIds);
            ORM.save(records);
            // When no records come back, the tip says the candidates are already in the chosen
            // pools.
            if (records.length == 0) {
                view.showTipNotification(ResManager.loadKDString("候选人已在所选人才库中。", "UnAllocateRsmHelper_2", PROJECT));
            } else {
                view.showSuccessNotification(ResManager.loadKDString("储备到人才库成功。", "UnAllocateRsmHelper_3", PROJECT));
            }
        }
    }

    private static void refresh(IFormView view) {
        // A list view refreshes itself directly; any other view runs the refresh operation
        // instead.
        if (view instanceof ListView) {
            ((ListView) view).refresh();
        } else {
            view.invokeOperation("refresh");
        }
    }

    /**
     * 储备到人才库：校验选择和权限后打开人才库选择列表
     */
    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> rsmIds, String pageNumber, String opKey) {
        IFormView view = plugin.getView();
        if (rsmIds.isEmpty()) {
            view.showTipNotification(selectDataTip());
            return;
        }
        // The permission item id is fixed, and pageNumber names the entity the check runs against.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", pageNumber, "1Y+/5TTR4HPX1")) {
            view.showErrorNotification(ResManager.loadKDString("您没有“储备到人才库”的权限。", "UnAllocateRsmHelper_4", PROJECT));
            return;
        }
        // The ids must be cached before the lookup opens, since the close callback only returns
        // the selected pools.
        view.getPageCache().put(KEY_TALENT_RSM_IDS, JSON.toJSONString(rsmIds));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId("tstpm_talentpoolmgt");
        parameter.setLookUp(true);
        parameter.setCaption(ResManager.loadKDString("储备到人才库", "UnAllocateRsmHelper_5", PROJECT));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Pools whose issyspreset equals 1 are hidden from the lookup.
        parameter.getListFilterParameter().setFilter(new QFilter("issyspreset", "!=", "1"));
        parameter.setCustomParam("pageNumber", pageNumber);
        parameter.setCloseCallBack(new CloseCallBack(plugin, opKey));
        view.showForm(parameter);
    }

    /**
     * 打开简历对应标准简历的黑名单详情
     */
    public static void showBlackListDetailPage(Long rsmId, IFormView view) {
        DynamicObject rsm = ORM.loadSingle(rsmId, AssignPositionHelper.UNALLOCATED);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_blacklistdetail");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // A missing résumé sends stdrsm.id as 0 instead of failing.
        parameter.setCustomParam("stdrsm.id", rsm == null ? 0L : rsm.getLong("stdrsm"));
        view.showForm(parameter);
    }

    /**
     * 标准简历在黑名单中的简历ID
     */
    public static Set<Long> getBlackListSet(List<Long> rsmIds) {
        Set<Long> result = new LinkedHashSet<>();
        // Iterates the id map, so the result follows HashMap order rather than input order.
        // Résumés with no row are never checked, and those with no standard résumé are checked
        // with id 0.
        for (Map.Entry<Long, Long> e : stdRsmIds(rsmIds).entrySet()) {
            if (BlacklistHelper.isBlacklist(e.getValue())) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    private static Map<Long, Long> stdRsmIds(List<Long> rsmIds) {
        // Maps each résumé id to its standard résumé id; duplicate input ids collapse to one key,
        // and an empty input skips the query.
        Map<Long, Long> ids = new HashMap<>(rsmIds.size());
        if (!rsmIds.isEmpty()) {
            for (DynamicObject row : ORM.query(AssignPositionHelper.UNALLOCATED, "id, stdrsm", new QFilter[] {new QFilter("id", "in", rsmIds)}, null, 0)) {
                ids.put(row.getLong("id"), row.getLong("stdrsm"));
            }
        }
        return ids;
    }

    /**
     * 待分配：未分配职位且未标为不合适
     */
    public static QFilter getUnAllocatedQFilter() {
        // Matches status A only, so allocated (B) and discarded (C) résumés drop out.
        return new QFilter("allocstatus", "=", AssignPositionHelper.WAIT_ALLOCATE);
    }

    /**
     * 方案中的标签名称条件转为带有此类标签的简历ID
     */
    public static QFilter getSchemaLabelQFilter(QFilter labelNameFilter) {
        // The label condition is resolved into ids at once by a query, so the returned filter is a
        // fixed id list that reflects the data at call time.
        return new QFilter("id", "in", ORM.queryIds(AssignPositionHelper.UNALLOCATED, new QFilter[] {labelNameFilter}, null, 0));
    }

    /**
     * 联系方式：phone 有手机号，email 有邮箱；多选时都要有
     */
    public static QFilter handleLinkWayFilter(Object value) {
        // A single value is wrapped so that one loop handles both single and multiple selection.
        Collection<?> ways = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        // Starts from an always-true condition, so a value that names neither phone nor email
        // filters nothing.
        QFilter filter = new QFilter("1", "=", 1);
        for (Object way : ways) {
            String field = String.valueOf(way);
            if ("phone".equals(field) || "email".equals(field)) {
                // Each selected way requires its field to be neither empty nor null; selecting
                // both ways requires both phone and email.
                filter.and(new QFilter(field, "!=", "")).and(new QFilter(field, "!=", null));
            }
        }
        return filter;
    }

    /**
     * 筛选带有所选标签之一的简历
     */
    public static void setCommonLabelQFilter(SetFilterEvent e, List<Object> labelIds) {
        List<Long> ids = new ArrayList<>();
        for (Object id : labelIds) {
            ids.add(ORM.toLong(id));
        }
        // A résumé matches if its label is any of the given ids; the in condition is added even
        // when the list is empty.
        e.getQFilters().add(new QFilter("label", "in", ids));
    }

    private static String selectDataTip() {
        return ResManager.loadKDString("请选择要执行的数据。", "UnAllocateRsmHelper_6", PROJECT);
    }
}
