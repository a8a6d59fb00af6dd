/*
 * Static helpers shared by talent pool tree list plugins: they build the pool tree, turn a
 * selected node into a list filter, check and start creation of a new pool node, and restore the
 * tree selection after binding. Tree building runs defaultRefreshNode, loadTalentPoolListNode,
 * loadSubNode, getTalentPoolListNode, then objToTreeNodeMap and getChildrenNodeList, with one
 * TPMTreeDto carrying the flags for which branches to show and whether nodes are built encrypted.
 * saveCheck writes "currentNodeId" and "pooltype" to the page cache before invoking "new", and
 * afterBindData reads "operation", "insertId" and "parentID" from it.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;

import org.apache.commons.lang3.StringUtils;

/**
 * bos插件--人才池管理--基础列表区插件
 */
public class TalentPoolMgtBaseListPlugin {
    /**
     * Children already on the node are reused; otherwise only the root loads the preset pool
     * branches, and any other node gets an empty list.
     */
    public static void defaultRefreshNode(RefreshNodeEvent re, TreeNode root, String currNodeId, TreeNode currNode, TPMTreeDto tpmTreeDto) {
        if (currNode.getChildren() != null && !currNode.getChildren().isEmpty()) {
            re.setChildNodes(currNode.getChildren());
        } else if (StringUtils.equals(currNodeId, root.getId())) {
            re.setChildNodes(loadTalentPoolListNode(tpmTreeDto));
        } else {
            re.setChildNodes(new ArrayList<>());
        }
    }

    public static List<TreeNode> loadTalentPoolListNode(TPMTreeDto treeDto) {
        List<TreeNode> treeSysPresetNodes = new ArrayList<>();
        if (treeDto.isPubTPM()) {
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPublicTalentPoolTreeNode();
            // The encryption flag is set on the shared dto before loadSubNode reads it: true only
            // for a non-super user when the security configuration query returns true.
            treeDto.setEncryption(!TalentPoolMgtPermHelper.isSuperUser() && TalentPoolMgtPermHelper.querySecurityConf());
            List<TreeNode> treeNodes = loadSubNode(treeDto, "A");
            // The branch node is added even when it has no children.
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }
        if (treeDto.isPriTPM()) {
            TreeNode parentNode = TalentPoolMgtTreeHelper.getPrivateTalentPoolTreeNode();
            // The private branch starts expanded only when no public branch is shown, e.g. private
            // only gives true, public and private gives false.
            parentNode.setIsOpened(!treeDto.isPubTPM());
            // Reset to false here so a true value set by the public branch does not carry into the
            // private nodes.
            treeDto.setEncryption(false);
            List<TreeNode> treeNodes = loadSubNode(treeDto, "B");
            if (treeNodes.size() != 0) {
                parentNode.addChildren(treeNodes);
            }
            treeSysPresetNodes.add(parentNode);
        }
        if (treeDto.isSharTPM()) {
            // The shared branch is added with no children loaded here.
            treeSysPresetNodes.add(TalentPoolMgtTreeHelper.getSharTalentPoolTreeNode());
        }
        return treeSysPresetNodes;
    }


    public static List<TreeNode> loadSubNode(TPMTreeDto treeDto, String poolType) {
        // poolType is "A" for the public branch and "B" for the private one; when lower levels are
        // not included the branch gets an empty list.
        return treeDto.isContainLower() ? getTalentPoolListNode(TalentPoolMgtQFilterHelper.getSubQFilter(treeDto, poolType), treeDto) : new ArrayList<>();
    }

    /**
     * 获取人才池列表树节点
     */
    public static List<TreeNode> getTalentPoolListNode(QFilter qFilter, TPMTreeDto treeDto) {
        // Rows come back ordered by createtime and the LinkedHashMap keeps that order, so siblings
        // appear in creation order.
        DynamicObject[] objects = TalentPoolMgtHelper.talentPoolMgtServiceHelper.query(TalentPoolMgtHelper.selectProperties(), new QFilter[]{qFilter}, "createtime");
        LinkedHashMap<Long, TreeNode> nodeHashMap = objToTreeNodeMap(objects, treeDto.isEncryption());
        return getChildrenNodeList(nodeHashMap, treeDto.getTreeNode());
    }

    /**
     * One pass in map order: a node whose parent id is also a key is attached under that parent;
     * otherwise it is a top-level candidate, kept only when currNode is null or its id equals that
     * parent id. Example: node 5 (parent 1) and node 6 (parent 5) with currNode "1" give 6 under 5
     * and return [5]; with currNode "2" nothing is returned. Parent ids must parse as long.
     */
    public static List<TreeNode> getChildrenNodeList(LinkedHashMap<Long, TreeNode> maps, TreeNode currNode) {
        List<TreeNode> parentNodes = new ArrayList<>(maps.size());
        for (Map.Entry<Long, TreeNode> map : maps.entrySet()) {
            TreeNode value = map.getValue();
            if (maps.get(Long.parseLong(value.getParentid())) == null) {
                if (currNode == null || HRStringUtils.equals(currNode.getId(), value.getParentid())) {
                    parentNodes.add(value);
                }
            } else {
                maps.get(Long.parseLong(value.getParentid())).addChild(value);
            }
        }
        return parentNodes;
    }

    /**
     * Nodes are keyed by row id. A row is built unencrypted when encryption is on, the user has a
     * security level record and the row's seclevel.index is at least the user's index: user index
     * 2 and row index 3 give unencrypted, row index 1 stays encrypted. The flag is reset after
     * each row so one row's exemption never reaches the next.
     */
    public static LinkedHashMap<Long, TreeNode> objToTreeNodeMap(DynamicObject[] objects, boolean originalEncryption) {
        LinkedHashMap<Long, TreeNode> nodeHashMap = Maps.newLinkedHashMapWithExpectedSize(objects.length);
        boolean encryption = originalEncryption;
        final DynamicObject userSecurityObj = TalentPoolMgtPermHelper.queryUserSecurityLevel();
        for (DynamicObject dynamicObject : objects) {
            if (originalEncryption && userSecurityObj != null && dynamicObject.getLong("seclevel.index") >= userSecurityObj.getLong("index")) {
                encryption = false;
            }
            TreeNode treeNode = TalentPoolMgtTreeHelper.getTreeNode(dynamicObject, encryption);
            nodeHashMap.put(dynamicObject.getLong("id"), treeNode);
            encryption = originalEncryption;
        }
        return nodeHashMap;
    }


    /**
     * 过滤面板--招聘类型进行动态初始化
     */
    public static void commonRecrutypColumnInit(FilterContainerInitArgs args, IFormView view) {
        CommonFilterColumn orgColumn = (CommonFilterColumn) args.getFilterColumn("recrutyp.name");
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        QFilter qFilter = TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true);
        // Limits the recruitment type column's choices to hbss_recrutyp rows matching the filter
        // built from the view's page parameter.
        ListFilterCommonHelper.generalCommonColumnInit(orgColumn, qFilter.toArray(), "hbss_recrutyp", "id");
    }

    /**
     * 构建树节点过滤器
     */
    public static void buildTreeListFilter(BuildTreeListFilterEvent ble) {
        String nodeId = ble.getNodeId().toString();
        // The node id must be numeric. When no record exists for it, the method returns without
        // cancelling or adding a filter.
        DynamicObject[] dynamicObject = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
        if (dynamicObject.length == 0) {
            return;
        }
        // Nodes "0" and "1040" that do have a record cancel with no filter added.
        if (HRStringUtils.equals(nodeId, "0") || HRStringUtils.equals(nodeId, "1040")) {
            ble.setCancel(true);
            return;
        }
        QFilter qFilter = new QFilter("id", "=", Long.valueOf(nodeId));
        String longNumber = dynamicObject[0].getString("longnumber");
        // Matches the node itself or any row whose longnumber begins with the node's, e.g. "001"
        // matches every longnumber starting with "001".
        qFilter.or("longnumber", "like", longNumber + "%");
        ble.addQFilter(qFilter);
        ble.setCancel(true);
    }

    /**
     * 新增人才池节点保存校验逻辑
     */
    public static void saveCheck(IFormView view, ITreeModel model, String poolType) {
        //获取当前节点Id
        String currentNodeId = (String) model.getCurrentNodeId();
        // The root "0" skips both checks. Any other node must exist (TPM_23 otherwise) and must
        // not have level 10 (TPM_6 otherwise); either failure returns before anything is cached or
        // "new" is invoked.
        if (!HRStringUtils.equals(currentNodeId, "0")) {
            DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(currentNodeId));
            if (dynamicObjects.length == 0) {
                view.showErrorNotification(TalentPoolMgtEnum.TPM_23.getValue());
                return;
            }
            if (dynamicObjects[0].getLong("level") == 10) {
                view.showErrorNotification(TalentPoolMgtEnum.TPM_6.getValue());
                return;
            }
        }
        // Both values are in the page cache before "new" is invoked.
        view.getPageCache().put("currentNodeId", currentNodeId);
        view.getPageCache().put("pooltype", poolType);
        view.invokeOperation("new");
    }

    public static void afterBindData(IFormView view, ITreeModel treeModel, ITreeListView treeListView) {
        String currentNodeId = String.valueOf(treeModel.getCurrentNodeId());
        final IPageCache pageCache = view.getPageCache();
        // After "new", the inserted node is looked up under the root to depth 20. If found, it is
        // selected, refreshed and all three keys are cleared; if not, the cached parent is
        // selected and the whole list refreshed, removing only "parentID".
        if (HRStringUtils.equals(pageCache.get("operation"), "new")) {
            String newID = pageCache.get("insertId");
            TreeNode root = treeModel.getRoot();
            TreeNode newTreeNode = root.getTreeNode(newID, 20);
            if (newTreeNode == null) {
                String parentID = pageCache.get("parentID");
                view.getPageCache().remove("parentID");
                treeModel.setCurrentNodeId(parentID);
                treeListView.refresh();
            } else {
                view.getPageCache().remove("parentID");
                view.getPageCache().remove("operation");
                view.getPageCache().remove("insertId");
                treeModel.setCurrentNodeId(newID);
                treeListView.refreshTreeNode(newID);
            }
        } else {
            // Outside "new", the current node is shown and "iscontainlower1" is hidden on the root
            // "0".
            treeListView.getTreeView().showNode(currentNodeId);
            view.setVisible(!StringUtils.equals(currentNodeId, "0"), "iscontainlower1");
            view.getPageCache().remove("operation");
        }

    }


    /**
     * 高级过滤器基础数据字段前
     */
    public static void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args, IFormView view) {
        // Any field whose name contains "recrutyp" gets the same recruitment type filter as
        // commonRecrutypColumnInit, with the page parameter read from the parent view.
        if (args.getFieldName().contains("recrutyp")) {
            String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view.getParentView());
            args.addCustomQFilter(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true));
        }
    }

}
