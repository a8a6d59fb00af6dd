// Stand-in for the platform's TreeView (kd.bos): records the nodes a page shows in its tree.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private TreeNode root;
    private String focusNodeId;
    private final List<String> shown = new ArrayList<>();

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    /** Adds a node under its parent (or as the root when the tree is empty or the parent is unknown). */
    public void addNode(TreeNode node) {
        TreeNode parent = root == null ? null : root.getTreeNode(node.getParentid(), Integer.MAX_VALUE);
        if (parent == null) {
            if (root == null) {
                root = node;
            } else if (root.getTreeNode(node.getId(), Integer.MAX_VALUE) == null) {
                root.addChild(node);
            }
            return;
        }
        if (parent.getChildren() != null) {
            parent.getChildren().removeIf(c -> c.getId().equals(node.getId()));
        }
        parent.addChild(node);
    }

    public void addNodes(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            addNode(n);
        }
    }

    public void deleteNodes(List<String> ids) {
        for (String id : ids) {
            if (root != null) {
                root.deleteChildNode(id);
            }
        }
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node == null ? null : node.getId();
    }

    public void showNode(String nodeId) {
        shown.add(nodeId);
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (root != null) {
            print(root, 0, sb);
        }
        if (focusNodeId != null) {
            sb.append("focus: ").append(focusNodeId).append('\n');
        }
        return sb.toString();
    }

    private static void print(TreeNode node, int depth, StringBuilder sb) {
        sb.append("  ".repeat(depth)).append(node.getId()).append(' ').append(node.getText()).append('\n');
        if (node.getChildren() != null) {
            for (TreeNode c : node.getChildren()) {
                print(c, depth + 1, sb);
            }
        }
    }
}
