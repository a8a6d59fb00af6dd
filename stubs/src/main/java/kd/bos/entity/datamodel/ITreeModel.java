// Stand-in for the platform's ITreeModel (kd.bos): the tree of a tree list.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    Object getCurrentNodeId();

    void setCurrentNodeId(String nodeId);

    TreeNode getRoot();

    void setRoot(TreeNode root);

    void setRootVisable(boolean visible);

    Object getGroupProp();
}
