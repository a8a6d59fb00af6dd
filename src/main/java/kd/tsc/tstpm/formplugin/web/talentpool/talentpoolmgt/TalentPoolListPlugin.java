/*
 * Tree list plugin that orders loaded nodes by number ascending, by setting the "order" query
 * parameter just before the base class refreshes a node, and removes the nodes with ids "1030" and
 * "1040" from "treeview" before each data bind.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.Lists;

import java.util.EventObject;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;

/**
 * bos插件--树高级列表
 */
public class TalentPoolListPlugin extends StandardTreeListPlugin {

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        final TreeListModel treeModel = (TreeListModel) this.getTreeModel();
        treeModel.getQueryParas().put("order", "number asc");
        super.refreshNode(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = this.getView().getControl("treeview");
        treeView.deleteNodes(Lists.newArrayList("1030", "1040"));
    }
}
