/*
 * Drives the platform-level talent pool tree list, which is a tree of directory nodes next to a
 * bill list. Toolbar clicks are dispatched through OPERATION_MAP to handlers that check permission
 * and then invoke new, delete, refresh, copy or export. The page cache carries state across
 * events: "org" is set on the first tree build, overwritten by filter searches and used as the org
 * filter default; "operation" is set by delete and refresh and switches refreshNode from default
 * loading to explicit child loading; "isFirst" marks that the tree has been built. List queries
 * combine the helper's default filter with the current tree node and sort by level.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库管理 - 平台级页面
 */
public class TalentPoolMgtPubListPlugin extends StandardTreeListPlugin {

    /**
     * Field initializers have already created the map when this body runs. Each key is a toolbar
     * item key, and every handler ignores the event argument.
     */
    public TalentPoolMgtPubListPlugin() {
        OPERATION_MAP.put("tblnew", evt -> tblNew());
        OPERATION_MAP.put("tbldel", evt -> tblDel());
        OPERATION_MAP.put("tblrefresh", evt -> tblRefresh());
        OPERATION_MAP.put("tblcopy", evt -> tblCopy());
        OPERATION_MAP.put("exportbylist", evt -> tblExportListBySelectFields());
    }

    private static final Log LOGGER = LogFactory.getLog(TalentPoolMgtPubListPlugin.class);

    private final TalentPoolMgtPubHelper talentPoolMgtPubHelper = TalentPoolMgtPubHelper.getInstance();

    // 每个实例单独持有，按钮操作只作用于当前页面
    private final HashMap<String, Consumer<ItemClickEvent>> OPERATION_MAP = new HashMap<>(4);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks on toolbarap reach itemClick below.
        addItemClickListeners("toolbarap");
    }

    private void initTreeNode() {
        // 初始化根节点，当前节点设为 0
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        getTreeModel().setRoot(root);
        // Node id "0" becomes the current node, so the first setFilter passes "0" as the node id.
        getTreeModel().setCurrentNodeId("0");
    }

    // 树节点刷新
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = getTreeModel().getRoot();
        String currNodeId = (String) (e.getNodeId());
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        IPageCache pageCache = getPageCache();
        String operation = pageCache.get("operation");
        TPMTreeDto tpmTreeDto = new TPMTreeDto(true, false, false);
        // 设置权限的值
        tpmTreeDto.setPermissionItem(TalentPoolMgtPubHelper.getPermissionItem(this.getView()));
        // Once a toolbar delete or refresh has cached an operation, nothing in this class removes
        // the key, so every later refresh takes this branch.
        if (operation != null) {
            // 当前的操作
            if (StringUtils.equals(currNodeId, root.getId())) {
                // Refreshing the root reloads the top-level pool list.
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadTalentPoolListNode(tpmTreeDto));
            } else {
                // 建立树节点 A 里面的 所查下级节点，下钻情况
                tpmTreeDto.setTreeNode(currNode);
                // Encryption applies only to users who are not super users, and only while the
                // security configuration is on.
                tpmTreeDto.setEncryption(!TalentPoolMgtPermHelper.isSuperUser() && TalentPoolMgtPermHelper.querySecurityConf());
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadSubNode(tpmTreeDto, "A"));
            }
        } else {
            // 无操作时，默认刷新
            TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, tpmTreeDto);
        }
    }

    @Override
    public void initializeTree(EventObject e) {
        IPageCache iPageCache = getPageCache();
        // isFirst stops later initializeTree calls on the same page from rebuilding the root and
        // resetting the cached org.
        if (!HRStringUtils.equals("1", iPageCache.get("isFirst"))) {
            long orgId = TSCRequestContext.getOrgId();
            Pair<Boolean, List<Long>> permOrgResult = talentPoolMgtPubHelper.checkHasPermOrgResult(this.getView());
            // If the login org is not among the permitted orgs, the first permitted org is used,
            // or 0 when none exist; e.g. org 7 with permitted [3, 5] caches "3".
            if (!permOrgResult.getRight().contains(orgId)) {
                orgId = permOrgResult.getRight().size() > 0 ? permOrgResult.getRight().get(0) : 0L;
            }
            this.getPageCache().put("org", String.valueOf(orgId));
            this.initTreeNode();
            iPageCache.put("isFirst", "1");
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        if (TalentPoolMgtPubHelper.isLookUp(this.getView())) {
            // 查找模式下不做处理
            return;
        }
        commonOrgColumnInit(args, this.getView());
        TalentPoolMgtBaseListPlugin.commonRecrutypColumnInit(args, this.getView());
    }

    public void commonOrgColumnInit(FilterContainerInitArgs args, IFormView view) {
        // 非超级管理员，控制人才库组织
        CommonFilterColumn orgColumn = (CommonFilterColumn) args.getFilterColumn("org.name");
        // Super users keep the unrestricted org column. Other users see only their permitted org
        // ids from bos_org.
        if (!TalentPoolMgtPermHelper.isSuperUser()) {
            Pair<Boolean, List<Long>> permOrgResult = talentPoolMgtPubHelper.checkHasPermOrgResult(view);
            ListFilterCommonHelper.generalCommonColumnInit(orgColumn, new QFilter[]{TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "id")}, "bos_org", "id");
        }
        // 人才库组织缺省值
        if (view.getPageCache().get("orgColumn") == null && !"0".equals(view.getPageCache().get("org"))) {
            // The default is set only on the first init (no orgColumn marker yet) and only when a
            // real org is cached, so later inits don't override the user's choice.
            orgColumn.setDefaultValue(view.getPageCache().get("org"));
        }
        view.getPageCache().put("orgColumn", "orgColumn");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Toggling iscontainlower1 refreshes the bill list so it reflects the new setting.
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            // 刷新列表
            BillList billList = this.getControl("billlistap");
            billList.refresh();
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // 覆盖缺省值，用户重新点击查询
        String filterValue = String.valueOf(args.getFilterValue("org.id")).replaceAll("[\\[\\]]", "");
        IPageCache iPageCache = this.getPageCache();
        iPageCache.put("org", filterValue);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 新增密级列
        if (TalentPoolMgtPermHelper.querySecurityConf()) {
            List<IListColumn> listColumns = args.getListColumns();
            // 创建密级字段
            ListColumn secLevel = TalentPoolMgtPubHelper.createListColumn("seclevel.codelevel",
                    TalentPoolMgtEnum.TPM_25.getValue(), 1);
            // Inserting at size minus 2 places the security-level column before the last two
            // columns, which needs at least two existing columns; e.g. with 6 columns it goes in
            // at index 4.
            listColumns.add(listColumns.size() - 2, secLevel);
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
        super.buildTreeListFilter(evt);
        // 【树表过滤事件】 树节点过滤和选中数据同步向挂接类表单和基础界面
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(evt);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows sort by level ascending, then most recently modified first.
        e.setOrderBy("level asc ,modifytime desc");
        QFilter qFilter = talentPoolMgtPubHelper.getDefaultFilter(this.getView());
        String nodeId = getTreeModel().getCurrentNodeId().toString();
        // The helper's result is not used, so any condition for the current node must be added to
        // qFilter itself.
        talentPoolMgtPubHelper.notRootAddQFilter(qFilter, nodeId, this.getView(), this.getModel());
        e.setCustomQFilters(Collections.singletonList(qFilter));
        LOGGER.info("TalentPoolMgtPriListPlugin.setFilter.CustomQFilters : {}", SerializationUtils.toJsonString(e.getCustomQFilters()));
    }

    @Override
    public void afterBindData(EventObject e) {
        TalentPoolMgtBaseListPlugin.afterBindData(this.getView(), getTreeModel(),treeListView);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        TalentPoolMgtBaseListPlugin.filterContainerBeforeF7Select(args, this.getView());
        // After the shared base handling, any filter field whose name contains "org" is limited to
        // the permitted org ids.
        if (args.getFieldName().contains("org")) {
            Pair<Boolean, List<Long>> permOrgResult = talentPoolMgtPubHelper.checkHasPermOrgResult(this.getView());
            args.addCustomQFilter(TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "id"));
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        // If the clicked row's record no longer loads, a tip is shown and opening it is cancelled.
        DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects((Long) primaryKeyValue);
        if (dynamicObjects.length == 0) {
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            args.setCancel(true);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Unmapped item keys are ignored.
        Consumer<ItemClickEvent> consumer = OPERATION_MAP.get(evt.getItemKey());
        if (consumer != null) {
            consumer.accept(evt);
        }
    }

    private void tblNew() {
        // 新增空间（点击后打开平台级空间新增页面）--- 需有新增权限
        if (!TalentPoolMgtPermHelper.checkPerm("1VTQC/MT+XX11")) {
            this.getView().showErrorNotification(TalentPoolMgtEnum.TPM_18.getValue());
            return;
        }
        // 检查新增
        TalentPoolMgtBaseListPlugin.saveCheck(this.getView(), getTreeModel(), "A");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // A confirmed delete prompt re-enters tblDel, which checks the delete permission again.
        if (talentPoolMgtPubHelper.isDeleteConfirmOperation(event)) {
            this.tblDel();
        }
    }

    private void tblDel() {
        // 选中节点删除 --- 需有删除权限
        if (!TalentPoolMgtPermHelper.checkPerm("1VTQEQU9XDP41")) {
            this.getView().showErrorNotification(TalentPoolMgtEnum.TPM_34.getValue());
            return;
        }
        // The operation is cached before the delete, so the following refreshNode loads children
        // explicitly.
        this.getPageCache().put("operation", "delete");
        this.getView().invokeOperation("delete");
    }

    private void tblRefresh() {
        // 刷新按钮
        this.getPageCache().put("operation", "refresh");
        this.getView().invokeOperation("refresh");
    }

    private void tblCopy() {
        // 复制按钮 --- 需有新增权限
        if (!TalentPoolMgtPermHelper.checkPerm("1VTQC/MT+XX11")) {
            this.getView().showErrorNotification(TalentPoolMgtEnum.TPM_18.getValue());
            return;
        }
        this.getView().invokeOperation("copy");
    }

    private void tblExportListBySelectFields() {
        // 选择列表导出
        if (talentPoolMgtPubHelper.isDeleteData(getTreeModel())) {
            // Export stops with the same tip used for missing rows whenever the helper reports
            // deleted data for the tree.
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return;
        }
        this.getView().invokeOperation("exportlistbyselectfields");
    }
}
