// Replacement for the recruiting services' TscTreeUtils (kd.tsc.tsrbs, a sibling module): finds a node of a
// tree list by its text and focuses it.
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.ITreeListView;

public class TscTreeUtils {

    /** The tree is read from the page cache "treeview"; the first node whose text holds the text is focused. */
    public static void searchTalentTree(String text, IFormView view, IPageCache pageCache, ITreeListView treeListView) {
        String json = pageCache.get("treeview");
        TreeNode found = json == null || text == null || text.isEmpty() ? null : find(SerializationUtils.fromJsonString(json, TreeNode.class), text);
        if (found == null) {
            view.showTipNotification("没有找到匹配的节点。");
            return;
        }
        treeListView.getTreeView().focusNode(found);
        treeListView.getTreeModel().setCurrentNodeId(found.getId());
        treeListView.refresh();
    }

    private static TreeNode find(TreeNode node, String text) {
        if (node.getText() != null && node.getText().contains(text)) {
            return node;
        }
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                TreeNode found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
