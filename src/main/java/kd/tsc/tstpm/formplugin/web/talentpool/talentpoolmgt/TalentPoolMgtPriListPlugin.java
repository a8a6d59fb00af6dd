/*
 * Runs the private talent pool tree list. The left tree gets a helper-built root with node "0"
 * selected, and refreshNode fills children through the shared base list code with a non-public,
 * shared, no-auth tree DTO. The toolbar items "tblnew", "tbldel", "tblrefresh" and "exportbylist"
 * are dispatched through operationMap. Delete and refresh also store an "operation" value in the
 * page cache, which switches refreshNode to rebuilding nodes directly. setFilter combines the
 * helper's default filter, an extra OR filter in lookup mode and a filter for the selected node,
 * and orders by level and modify time. The list data provider is replaced so rows carry sharer
 * names.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.function.Consumer;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 私人人才库列表页面插件
 */

public class TalentPoolMgtPriListPlugin extends StandardTreeListPlugin {

    private static final Log LOGGER = LogFactory.getLog(TalentPoolMgtPriListPlugin.class);

    /**
     * 操作Map
     */
    private final HashMap<String, Consumer<ItemClickEvent>> operationMap = new HashMap<>(4);

    /**
     * 私人人才库帮助类
     */
    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();

    /**
     * 构造函数
     */
    public TalentPoolMgtPriListPlugin() {
        operationMap.put("tblnew", evt -> tblNew());
        operationMap.put("tbldel", evt -> tblDel());
        operationMap.put("tblrefresh", evt -> tblRefresh());
        operationMap.put("exportbylist", evt -> tblExportListBySelectFields());
    }

    /**
     * 注册监听事件
     */
    @Override
    public void registerListener(EventObject e) {
        // Item clicks on "toolbarap" are routed to itemClick and from there through operationMap.
        super.registerListener(e);
        // 左边树的按钮权限：按钮点击事件监听
        this.addItemClickListeners("toolbarap");
    }


    /**
     * 生成树形结构
     */
    private void initTreeNode() {
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        this.getTreeModel().setRoot(root);
        // Node "0" is made current right after the root is set, so the first setFilter reads a
        // known node id.
        this.getTreeModel().setCurrentNodeId("0");
    }

    /**
     * 判断是否是引入
     */
    private boolean isLookUp() {
        // Lookup mode comes from the show parameter, which this list expects to be a
        // ListShowParameter.
        return ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
    }

    /**
     * 左侧树节点刷新
     */
    @Override
    public void refreshNode(RefreshNodeEvent e) {
        // 获取当前节点
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String) e.getNodeId();
        // Searches the tree to a depth of 20 for the node being refreshed.
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        IPageCache pageCache = this.getPageCache();
        // Non-null after tblDel or tblRefresh has run; nothing in this class clears it, so every
        // later refresh takes the first branch.
        String operation = pageCache.get("operation");

        /**
         * key1 isPub
         * key2 isShare
         * key3 isHasAuth
         */
        TPMTreeDto tpmTreeDto = new TPMTreeDto(false, true, false);

        if (operation != null) {
            if (StringUtils.equals(currNodeId, root.getId())) {
                // Refreshing the root reloads the whole pool list, while any other node reloads
                // only its children with the private type code "B".
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadTalentPoolListNode(tpmTreeDto));
            } else {
                tpmTreeDto.setTreeNode(currNode);
                e.setChildNodes(TalentPoolMgtBaseListPlugin.loadSubNode(tpmTreeDto, "B"));
            }
        } else {
            // Before any delete or refresh, the shared default refresh logic is used.
            TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, tpmTreeDto);
        }

    }

    /**
     * 初始化树形控件
     *
     * @param e 事件参数
     */
    public void initializeTree(EventObject e) {
        // 树形控件初始化
        IPageCache iPageCache = getPageCache();
        // The "isFirst" flag makes the tree root be built only once per page cache, so a later
        // call keeps the user's current tree.
        if (!HRStringUtils.equals("1", iPageCache.get("isFirst"))) {
            // 生成树形结构
            initTreeNode();
            // 标记已初始化
            iPageCache.put("isFirst", "1");
        }
    }

    /**
     * 招聘渠道选择过滤器
     *
     * @param args
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        // In lookup mode the recruit type column setup is skipped.
        if (isLookUp()) {
            return;
        }

        TalentPoolMgtBaseListPlugin.commonRecrutypColumnInit(args, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    	// A change to "iscontainlower1" refreshes the bill list, so it is queried again through
    	// setFilter.
    	if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")){
    		BillList billList = this.getControl("billlistap");
    		billList.refresh();
    	}
    }

    /**
     * 过滤项解析完成
     *
     * @param args
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 附加列表数据提供插件，处理分享人字段的数据
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider so every page of rows gets the sharer names column.
        args.setListDataProvider(new TalentPoolMgtPriListDataProvider());
    }

    /**
     * 左侧树形过滤
     *
     * @param e 事件参数
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(e);
    }

    /**
     * 列表过滤
     *
     * @param e 事件参数
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Sorts by level ascending, then by modify time with the newest first.
        e.setOrderBy("level asc ,modifytime desc");
        // 主框架过滤条件
        e.setMainOrgQFilter(null);
        String nodeId;
        // 默认过滤条件
        QFilter qFilter = TalentPoolMgtPriHelper.getDefaultFilter(this.getView());
        // 引入时，传过来的参数
        if (isLookUp()) {
            // In lookup mode the fixed id 1030 is ORed into the default filter, so rows matching
            // either condition are listed.
            qFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(1030L));
        }
        // 获取当前选择节点Id
        nodeId = this.getTreeModel().getCurrentNodeId().toString();
        // Adds a filter for the selected tree node, which the helper applies only when the node is
        // not the root.
        talentPoolMgtPriHelper.notRootAddQFilter(qFilter, nodeId, this.getView(), this.getModel());

        // The single combined filter is the only custom filter on the list.
        e.setCustomQFilters(Collections.singletonList(qFilter));
        LOGGER.info("TalentPoolMgtPriListPlugin.setFilter.CustomQFilters : {}", SerializationUtils.toJsonString(e.getCustomQFilters()));
    }

    /**
     * 数据绑定完成后触发
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // Post-binding tree and list setup is shared with the other talent pool lists through the
        // base plugin.
        TalentPoolMgtBaseListPlugin.afterBindData(this.getView(), this.getTreeModel(), this.treeListView);
    }


    /**
     * 招聘渠道过滤器F7选择
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        TalentPoolMgtBaseListPlugin.filterContainerBeforeF7Select(args, this.getView());
    }

    /**
     * 列表视图的工具栏事件
     *
     * @param evt 事件参数
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        Consumer<ItemClickEvent> consumer = operationMap.get(evt.getItemKey());
        // Unknown item keys are a no-op.
        if (consumer != null) {
            consumer.accept(evt);
        }
    }

    /**
     * 新增
     *
     */
    private void tblNew() {
        // "B" is the same type code refreshNode passes for sub nodes of this private tree.
        TalentPoolMgtBaseListPlugin.saveCheck(this.getView(), this.getTreeModel(), "B");
    }

    /**
     * 删除
     *
     */
    private void tblDel() {
        // The flag is stored before the operation is invoked, so any tree refresh that follows
        // rebuilds nodes directly.
        this.getPageCache().put("operation", "delete");
        this.getView().invokeOperation("delete");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {

        // When the helper identifies a delete confirmation, the delete is invoked again and the
        // "operation" flag is set once more.
        if (talentPoolMgtPriHelper.isDeleteConfirmOperation(event)) {
            tblDel();
        }
    }

    /**
     * 刷新
     *
     */
    private void tblRefresh() {
        this.getPageCache().put("operation", "refresh");
        this.getView().invokeOperation("refresh");
    }

    /**
     * 按所选字段导出列表
     *
     */
    private void tblExportListBySelectFields() {
        // If the helper finds deleted data in the tree model, export is refused with a tip and no
        // operation runs.
        if (talentPoolMgtPriHelper.isDeleteData(this.getTreeModel())) {
            this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return;
        }
        this.getView().invokeOperation("exportlistbyselectfields");
    }
}
