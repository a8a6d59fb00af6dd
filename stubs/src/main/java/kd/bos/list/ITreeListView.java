// Stand-in for the platform's ITreeListView (kd.bos): the tree part of a tree list page.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView {
    ITreeModel getTreeModel();

    TreeView getTreeView();

    void refresh();

    void refreshTreeNode(String nodeId);
}
