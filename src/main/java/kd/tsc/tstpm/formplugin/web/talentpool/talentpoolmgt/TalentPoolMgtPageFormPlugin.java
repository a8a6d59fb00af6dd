/*
 * Builds the talent pool management page from two list pages that sit in the tabs of the "tabap"
 * control. After data binding, loadSubPage asks the permission helper for permitted organisations
 * and picks a path. If any are returned, the public list is loaded and its tab is selected. If
 * none are returned, the public tab is hidden, the private list is loaded and its tab is selected.
 * In the first case the private list is loaded only when its tab is first clicked, and the
 * "is_load" page-cache flag stops it from loading twice.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 人才库管理列表页
 */
public class TalentPoolMgtPageFormPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    /**
     * Tab keys, used both to activate tabs and to name the container each list page is shown in.
     */
    private static final String TAB_PUB = "public";
    private static final String TAB_PRI = "private";
    /**
     * Page-cache key set to "1" once the private list has been shown on this page.
     */
    private static final String IS_LOAD = "is_load";

    @Override
    public void registerListener(EventObject e) {
        // Without this listener tabSelected never fires, so the private tab could never load
        // itself lazily.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        loadSubPage();
    }

    /**
     * 设置默认选中的Tab
     *
     * @param mainTabStr 选项卡编码
     */
    private void setDefaultTab(String mainTabStr) {
        Tab mainTab = this.getControl("tabap");
        mainTab.activeTab(mainTabStr);
    }

    /**
     * 加载子页面
     */
    private void loadSubPage() {
        // 判断当前用户是否具有全局或组织的人才库管理的权限
        Pair<Boolean, List<Long>> allPermOrg = TalentPoolMgtPermHelper.getAllPermOrg();
        // The choice depends only on whether the organisation id list is non-empty; the Boolean
        // half of the pair is not read.
        if (allPermOrg.getRight().size() > 0) {
            // 如果有任意权限，则加载【公共人才库】页签及相关页面
            loadPage("tstpm_talentpoolmgt_pub",TAB_PUB);
            // 设置公共人才库管理为默认选中Tab
            setDefaultTab(TAB_PUB);
        } else {
            // The hidden control key is the same string as TAB_PUB.
            getView().setVisible(false, "public");
            // 如果没有任何权限，只加载【私人人才库】页签及相关页面
            loadPriPage();
            // 设置私人人才库管理为默认选中Tab
            setDefaultTab(TAB_PRI);
        }

    }


    /**
     * Shows the tree-list form inside the tab container and keeps the child page id in the page
     * cache under the form id, so other code can find that view later.
     */
    private void loadPage(String formId ,String targetKey) {
        // 使用列表树视图加载
        ListShowParameter listFormShowParameter = FormShowHelper.createListFormShowParameter("tstpm_talentpool_treelist", targetKey, formId, ShowType.InContainer, null);
        getView().showForm(listFormShowParameter);
        getPageCache().put(formId, listFormShowParameter.getPageId());
    }

    /**
     * @description 监听选项卡切换实现加载
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        // Only the private tab needs this, because the public list, when permitted, is already
        // loaded in afterBindData.
        if (HRStringUtils.equals(subTabKey, TAB_PRI)) {
            // 如果私人人才库没有加载过，点击时加载表单内容
            if (!HRStringUtils.equals(getPageCache().get(IS_LOAD), "1")) {
                loadPriPage();
            }

        }
    }


    private void loadPriPage() {
        loadPage("tstpm_talentpoolmgt_pri",TAB_PRI);
        getPageCache().put(IS_LOAD, "1");

    }


}
