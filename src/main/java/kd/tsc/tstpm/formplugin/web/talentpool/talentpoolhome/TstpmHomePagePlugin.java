/*
 * The talent-management home page, with a navigation tree and a main tab container. A click on the
 * tree node whose id equals LIST_NODE triggers a permission check and shows a localized message
 * when the check fails. Clicks on other nodes do nothing here. Selecting tab "appmiantab" asks the
 * client to invoke "trigger" on control "gridcontainerap" with an empty map.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;

/**
 *@Description 人才管理主页
*/
public class TstpmHomePagePlugin extends AbstractFormPlugin implements TabSelectListener, TreeMenuClickListener {
    /**
     * 需校验权限的菜单节点标识
     */
    private static final String LIST_NODE = "1184702310979229696";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // 注册树菜单事件
        TreeMenu tree = this.getView().getControl("navigationbar");
        tree.addTreeMenuClickListener(this);
        // 获取TAB页签控件
        final Tab appTabs = this.getView().getControl("_submaintab_");
        // The tab container may be absent from this view, so its listener is registered only when
        // the control is found.
        if (null != appTabs) {
            // 注册TAB页签切换
            appTabs.addTabSelectListener(this);
        }

    }

    @Override
    public void treeMenuClick(TreeNodeEvent evt) {
        // The node id is compared in its string form against the constant.
        if (LIST_NODE.equals(evt.getNodeId().toString())) {
            // 没有权限，弹出提示
            if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
                // A denied check only shows this message. This method takes no other action.
                this.getView().showMessage(ResManager.loadKDString("无当前菜单权限。", "OpenPageUtils_1", "bos-portal-plugin"));
            }
        }
    }

    /**
     * Double-clicks on tree nodes are ignored.
     */
    @Override
    public void treeMenuDoubleClick(TreeNodeEvent evt) {
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        //切换到主页签时，刷新列表
        if (event.getTabKey().equals("appmiantab")) {
            // Only selecting the "appmiantab" tab refreshes the page. Other tab keys are ignored.
            this.refreshView();
        }
    }

    /**
     * 刷新列表
     */
    private void refreshView() {

        // The client proxy sends a control method call to the browser side of the view.
        final IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // An empty map is passed as the only argument to "trigger".
        final Map<String, Object> dataMap = new HashMap<>();

        // 刷新标识
        proxy.invokeControlMethod("gridcontainerap", "trigger", new Object[]{dataMap});
    }

}
