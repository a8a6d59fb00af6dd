// Stand-in for the platform's AbstractTreeListPlugin (kd.bos), written from its callers in this module.
package kd.bos.list.plugin;

import java.util.*;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public class AbstractTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(kd.bos.form.IFormView view) {
        super.setView(view);
        treeListView = view instanceof ITreeListView ? (ITreeListView) view : null;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public ITreeModel getTreeModel() {
        return treeListView == null ? null : treeListView.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
