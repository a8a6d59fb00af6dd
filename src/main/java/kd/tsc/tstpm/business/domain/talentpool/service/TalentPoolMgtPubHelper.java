/*
 * Holds the public talent pool page logic that the private helper also reuses: list and tree
 * filters, delete checks, defaults for parent and organisation, F7 filters, add and edit checks,
 * and post-save handling. Permission lookups return a Pair: a true left value means every
 * organisation is allowed; otherwise the right value lists the allowed organisation ids. Hierarchy
 * is held in the longnumber path, and descendants match that path plus the separator plus
 * anything. After a successful save it leaves operation, insertId and parentID in the parent list
 * view's page cache and then closes the form.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 公共人才库管理：列表过滤、新增/修改校验与缺省值、F7过滤、保存后处理
 */
public class TalentPoolMgtPubHelper {

    /**
     * Permission item used for the add check, the org F7, and the parent F7.
     */
    public static final String ADD_PERM_ITEM = "1VTQC/MT+XX11";

    /**
     * Permission item used for the edit check.
     */
    public static final String EDIT_PERM_ITEM = "1VTQHS13/SXY1";

    private static final TalentPoolMgtPubHelper INSTANCE = new TalentPoolMgtPubHelper();

    public static TalentPoolMgtPubHelper getInstance() {
        return INSTANCE;
    }

    public static ListColumn createListColumn(String fieldKey, String caption, int seq) {
        ListColumn column = new ListColumn();
        column.setListFieldKey(fieldKey);
        column.setCaption(caption);
        column.setSeq(seq);
        return column;
    }

    public static String getPermissionItem(IFormView view) {
        // Read from the "permissionItem" custom param of the show parameter. It is null when the
        // opener set none and is passed on to the permission lookup as is.
        Object permissionItem = view.getFormShowParameter().getCustomParam("permissionItem");
        return permissionItem == null ? null : permissionItem.toString();
    }

    public static boolean isLookUp(IFormView view) {
        // True only when the page was opened as a list in lookup mode; any other show parameter
        // type gives false.
        return view.getFormShowParameter() instanceof ListShowParameter && ((ListShowParameter) view.getFormShowParameter()).isLookUp();
    }

    public Pair<Boolean, List<Long>> checkHasPermOrgResult(IFormView view) {
        // App id and page number are passed as null, so only the page's permission item shapes the
        // result.
        return TalentPoolMgtPermHelper.getAllPermOrg(null, null, getPermissionItem(view));
    }

    /**
     * 有权组织内的公共人才库；过滤面板选了组织（页面缓存"org"）时只取这些组织的
     */
    public QFilter getDefaultFilter(IFormView view) {
        QFilter qFilter = new QFilter("pooltype", "=", TalentPoolMgtQFilterHelper.POOL_TYPE_PUB);
        Pair<Boolean, List<Long>> permOrg = checkHasPermOrgResult(view);
        // A true left value means all organisations are permitted, so no org condition is added.
        if (!permOrg.getLeft()) {
            qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(permOrg.getRight(), "org"));
        }
        String org = view.getPageCache().get("org");
        // The cache holds a comma-separated id list such as "101, 102", whose parts are trimmed
        // and parsed to longs. "0" and "null" count as no selection. A non-numeric part throws
        // NumberFormatException.
        if (HRStringUtils.isNotEmpty(org) && !"0".equals(org) && !"null".equals(org)) {
            qFilter.and(new QFilter("org", "in", Arrays.stream(org.split(",")).map(String::trim).map(Long::valueOf).toArray()));
        }
        return qFilter;
    }

    /**
     * 非根节点：只取节点及其下级；未勾选"包含下级"时只到直接下级
     */
    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        // The root shows everything the default filter allows, so nothing is added.
        if (TalentPoolMgtTreeHelper.ROOT_ID.equals(nodeId)) {
            return;
        }
        DynamicObject[] nodePool = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(nodeId));
        // A node id with no pool record gets a condition that matches no row, so the list is empty
        // rather than unfiltered.
        if (nodePool.length == 0) {
            qFilter.and(new QFilter("1", "=", 0));
            return;
        }
        String longNumber = nodePool[0].getString("longnumber");
        // Matches the node itself plus every pool whose path starts with the node's path and the
        // separator. The separator stops a sibling whose path merely begins with the same
        // characters from matching.
        qFilter.and(new QFilter("id", "=", nodePool[0].getLong("id")).or("longnumber", "like", longNumber + TalentPoolMgtHelper.LONG_NUMBER_SPLIT + "%"));
        Object containLower = model.getValue("iscontainlower1");
        // When the box is not ticked (null counts as unticked), depth is capped at one level down:
        // a node at level 2 lists levels 2 and 3 only.
        if (!Boolean.TRUE.equals(containLower)) {
            int level = nodePool[0].getInt("level");
            qFilter.and(new QFilter("level", "in", Arrays.asList(level, level + 1)));
        }
    }

    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent e) {
        // True only for the message box with callback id "delete" that was closed with Yes.
        return HRStringUtils.equals("delete", e.getCallBackId()) && MessageBoxResult.Yes == e.getResult();
    }

    public boolean isDeleteData(ITreeModel treeModel) {
        String nodeId = String.valueOf(treeModel.getCurrentNodeId());
        // A non-root node without a pool record counts as deleted; the root never does. The node
        // id must parse as a long.
        return !TalentPoolMgtTreeHelper.ROOT_ID.equals(nodeId) && TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(nodeId)).length == 0;
    }

    /**
     * 下级人才库的上级须是有新增权组织内未到最大层级的公共人才库：当前上级不符时取第一个符合的，没有则清空
     */
    public void setParentValue(IDataModel model, Pair<Boolean, List<Long>> addPerm) {
        DynamicObject parent = model.getDataEntity().getDynamicObject("parent");
        // The current parent is kept only if it is a public pool below the maximum level and its
        // org is allowed, or all orgs are.
        if (parent != null && TalentPoolMgtQFilterHelper.POOL_TYPE_PUB.equals(parent.getString("pooltype"))
                && parent.getInt("level") < TalentPoolMgtHelper.MAX_LEVEL
                && (addPerm.getLeft() || addPerm.getRight().contains(parent.getLong("org.id")))) {
            return;
        }
        QFilter qFilter = new QFilter("pooltype", "=", TalentPoolMgtQFilterHelper.POOL_TYPE_PUB)
                .and(new QFilter("level", "<", TalentPoolMgtHelper.MAX_LEVEL));
        if (!addPerm.getLeft()) {
            qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(addPerm.getRight(), "org"));
        }
        // Ordered by longnumber with a limit of 1, so this picks the first eligible pool in path
        // order.
        DynamicObject[] pools = TalentPoolMgtHelper.talentPoolMgtServiceHelper.query("id", new QFilter[]{qFilter}, "longnumber", 1);
        // If no pool is eligible, the parent is cleared.
        model.setValue("parent", pools.length == 0 ? null : pools[0].getLong("id"));
    }

    public void setOrgValue(IDataModel model, Pair<Boolean, List<Long>> addPerm, long orgId) {
        // An orgId of 0 means none was given. The given org is used only when permitted; otherwise
        // the first permitted org is taken, or null when the list is empty.
        if (orgId != 0L && (addPerm.getLeft() || addPerm.getRight().contains(orgId))) {
            model.setValue("org", orgId);
        } else {
            model.setValue("org", addPerm.getRight().isEmpty() ? null : addPerm.getRight().get(0));
        }
    }

    public void beforeF7SelectOrg(BeforeF7SelectEvent e) {
        // Limits the org F7 to the organisations listed for the add permission item.
        Pair<Boolean, List<Long>> addPerm = TalentPoolMgtPermHelper.getAllPermOrg(ADD_PERM_ITEM);
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(TalentPoolMgtQFilterHelper.getQFilter(addPerm.getRight(), "id"));
    }

    /**
     * 可选的上级：有新增权组织内的公共人才库（或公共人才库节点），未到最大层级，不是当前人才库或其下级
     */
    public void beforeF7SelectParent(BeforeF7SelectEvent e, IFormView pageView) {
        Pair<Boolean, List<Long>> addPerm = TalentPoolMgtPermHelper.getAllPermOrg(ADD_PERM_ITEM);
        QFilter qFilter = new QFilter("pooltype", "=", TalentPoolMgtQFilterHelper.POOL_TYPE_PUB);
        if (!addPerm.getLeft()) {
            qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(addPerm.getRight(), "org"));
        }
        // Adds the preset public node as an alternative, so a pool can be placed directly under
        // it.
        qFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(Long.valueOf(TalentPoolMgtTreeHelper.PUBLIC_ID)));
        addParentLimit(e, qFilter);
    }

    static void addParentLimit(BeforeF7SelectEvent e, QFilter qFilter) {
        // Shared by the public and private parent F7s. It reads the pool being edited from the
        // view that owns the F7 control.
        qFilter.and(new QFilter("level", "<", TalentPoolMgtHelper.MAX_LEVEL));
        DynamicObject pool = ((Control) e.getSource()).getView().getModel().getDataEntity();
        // Only a saved pool with a path gets these limits. Excluding the pool itself and every
        // pool under its path stops it from becoming its own ancestor. A new pool (id 0) has no
        // descendants yet.
        if (pool.getLong("id") != 0L && pool.getString("longnumber") != null && !pool.getString("longnumber").isEmpty()) {
            qFilter.and(new QFilter("id", "!=", pool.getLong("id")))
                    .and(new QFilter("longnumber", "not like", pool.getString("longnumber") + TalentPoolMgtHelper.LONG_NUMBER_SPLIT + "%"));
        }
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 修改校验：所属组织须有修改权，其余同人才库校验
     */
    public boolean edit(IFormView view, IDataModel model, AbstractFormPlugin plugin) {
        // The org check runs first; the general pool checks in TalentPoolMgtHelper run only when
        // it passes.
        if (!checkOrg(view, model, EDIT_PERM_ITEM, "您没有该组织人才库的“修改”权限。")) {
            return false;
        }
        return TalentPoolMgtHelper.getInstance().edit(view, model, plugin);
    }

    /**
     * 新增校验：所属组织须有新增权，其余同人才库校验
     */
    public boolean add(IFormView view, IDataModel model) {
        if (!checkOrg(view, model, ADD_PERM_ITEM, TalentPoolMgtEnum.TPM_18.getValue())) {
            return false;
        }
        return TalentPoolMgtHelper.getInstance().add(view, model);
    }

    private boolean checkOrg(IFormView view, IDataModel model, String permItem, String noPermMsg) {
        // org.id reads 0 when no organisation is set, which stops the check with a prompt.
        long orgId = model.getDataEntity().getLong("org.id");
        if (orgId == 0L) {
            view.showErrorNotification(ResManager.loadKDString("请选择所属组织。", "TalentPoolMgtPubHelper_0", "tsc-tstpm-business"));
            return false;
        }
        Pair<Boolean, List<Long>> perm = TalentPoolMgtPermHelper.getAllPermOrg(permItem);
        // Rejected only when not all orgs are allowed and this org is missing from the list.
        if (!perm.getLeft() && !perm.getRight().contains(orgId)) {
            view.showErrorNotification(noPermMsg);
            return false;
        }
        return true;
    }

    /**
     * 保存成功后：提示并关闭，让列表选中新保存的人才库
     */
    public void afterDoOperation(AfterDoOperationEventArgs e, IFormView view, IDataModel model) {
        // Only a successful save is handled; any other operation, and any failed save, returns at
        // once.
        if (!HRStringUtils.equals("save", e.getOperateKey()) || !e.getOperationResult().isSuccess()) {
            return;
        }
        IFormView listView = view.getParentView();
        if (listView != null) {
            // The parent view is the list that opened this form. With no parent, only the notice
            // and the close happen.
            listView.getPageCache().put("operation", "new");
            listView.getPageCache().put("insertId", String.valueOf(model.getDataEntity().getLong("id")));
            listView.getPageCache().put("parentID", String.valueOf(model.getDataEntity().getLong("parent.id")));
        }
        view.showSuccessNotification("保存成功。");
        // Closing comes last, after the cache entries have been written from this form's model.
        view.close();
    }
}
