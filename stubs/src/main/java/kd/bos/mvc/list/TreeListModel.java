// Stand-in for the platform's TreeListModel (kd.bos): the tree of a tree list; the children of a node are the
// records whose parent field names it, ordered by the query parameter "order".
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeModel {
    private final MainEntityType type;
    private final Map<String, Object> queryParas = new HashMap<>();
    private TreeNode root;
    private String currentNodeId;
    private boolean rootVisible = true;
    private boolean gobackToRoot;

    public TreeListModel(MainEntityType type) {
        this.type = type;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }

    public void setGobackToRoot(boolean gobackToRoot) {
        this.gobackToRoot = gobackToRoot;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(String nodeId) {
        currentNodeId = nodeId;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public void setRootVisable(boolean visible) {
        rootVisible = visible;
    }

    public boolean isRootVisible() {
        return rootVisible;
    }

    @Override
    public Object getGroupProp() {
        return type.getTreeParent();
    }

    /** The child nodes of a node: the records whose parent is that node. */
    public List<TreeNode> loadChildren(String nodeId) {
        List<TreeNode> nodes = new ArrayList<>();
        if (type.getTreeParent() == null) {
            return nodes;
        }
        Object order = queryParas.get("order");
        for (DynamicObject obj : ORM.load(type.getName(), new QFilter[] {
            new QFilter(type.getTreeParent(), "=", ORM.toLong(nodeId))}, order == null ? null : order.toString(), 0)) {
            nodes.add(new TreeNode(nodeId, String.valueOf(obj.getPkValue()), obj.getString("name")));
        }
        return nodes;
    }
}
