/*
 * Drives a tree list used to pick talent pools. The tree starts from a single root node; the node
 * shown is the one selected. The permitted organisations and the tree options are read lazily from
 * the form's custom parameters and cached on the instance, and every callback that needs them
 * calls checkHasPermOrgResult first. setFilter builds the list query from the selected node, the
 * recruitment-type page parameter and the "iscontainlower1" checkbox. afterBindData shows that
 * checkbox only where it applies.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtF7Helper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPubHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtTreeHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tstpm.common.talentpool.TPMTreeDto;
import kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt.TalentPoolMgtBaseListPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgF7ListPlugin extends AbstractTreeListPlugin {
    private static final Log LOGGER = LogFactory.getLog(TalentPoolMgF7ListPlugin.class);
    /**
     * Stays null until the first check; the right side holds the org ids later passed to the
     * default public-pool filter.
     */
    private Pair<Boolean, List<Long>> permOrgResult = null;
    private final TPMTreeDto treeDto = new TPMTreeDto();

    /**
     * Fills treeDto and the permission result once. Tree initialisation, node refresh, filtering
     * and binding all call this, so whichever runs first does the work.
     */
    private void checkHasPermOrgResult() {
        if (permOrgResult == null) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            String containLower = (String)formShowParameter.getCustomParam("containLower");
            // Any value other than "0", including a missing parameter, enables lower-level
            // inclusion.
            treeDto.setContainLower(!HRStringUtils.equals(containLower, "0"));
            treeDto.setPageNumber((String)formShowParameter.getCustomParam("pageNumber"));
            treeDto.setAppId((String)formShowParameter.getCustomParam("appID"));
            treeDto.setPermissionItem((String)formShowParameter.getCustomParam("permissionItem"));
            permOrgResult = TalentPoolMgtPermHelper.getAllPermOrg(treeDto.getAppId(), treeDto.getPageNumber(),
                treeDto.getPermissionItem());
        }
    }

    @Override
    public void initializeTree(EventObject evt) {
        checkHasPermOrgResult();
        initRootTreeNode();
    }

    private void initRootTreeNode() {
        // 使用根节点作为默认的树形。
        TreeNode root = TalentPoolMgtTreeHelper.createRoot();
        this.getTreeModel().setRoot(root);
        // Node id "0" is the root, and setFilter treats it as "all permitted pools".
        this.getTreeModel().setCurrentNodeId("0");
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = this.getTreeModel().getRoot();
        String currNodeId = (String)e.getNodeId();
        // Looks the node up beneath the root to a depth of at most 20.
        TreeNode currNode = root.getTreeNode(currNodeId, 20);
        checkHasPermOrgResult();
        TalentPoolMgtBaseListPlugin.defaultRefreshNode(e, root, currNodeId, currNode, treeDto);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Toggling the checkbox refreshes the list, which runs setFilter again with the new value.
        if (HRStringUtils.equals(e.getProperty().getName(), "iscontainlower1")) {
            BillList billList = getControl("billlistap");
            billList.refresh();
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        TalentPoolMgtBaseListPlugin.buildTreeListFilter(e);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        checkHasPermOrgResult();
        // The always-true condition gives the later and() calls a base filter to extend.
        QFilter qFilter = new QFilter("1", "=", 1);
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(getView());
        qFilter.and(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, false));
        String nodeId = this.getTreeModel().getCurrentNodeId().toString();
        if (StringUtils.equals("0", nodeId)) {
            // At the root, the list is limited to every pool id derived from the permission result
            // and ordered by pool type first.
            List<Long> allTalentPoolList = TalentPoolMgtF7Helper.getAllTalentPoolList(permOrgResult);
            qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(allTalentPoolList, "id"));
            e.setOrderBy("pooltype asc,level asc ,modifytime desc");
        } else {
            e.setOrderBy("level asc ,modifytime desc");
            DynamicObject[] dynamicObject = TalentPoolMgtHelper.getDynamicObjects(Long.valueOf(nodeId));
            // A node with no pool record shows a tip and returns before setCustomQFilters, so the
            // event's filters are left as they were.
            if (dynamicObject.length == 0) {
                this.getView().showTipNotification(TalentPoolMgtEnum.TPM_23.getValue());
                return;
            }
            String longNumber = dynamicObject[0].getString("longnumber");
            // The branch depends on which code the node's long number contains, checked in this
            // order, so the first match wins; with no match, only the recruitment-type filter
            // applies.
            if (longNumber.contains("1020")) {
                qFilter.and(TalentPoolMgtF7Helper.getDefaultPubFilter(permOrgResult.getRight()));
            } else if (longNumber.contains("1030")) {
                qFilter.and(TalentPoolMgtQFilterHelper.privateTalentPoolQFilter());
            } else if (longNumber.contains("1040")) {
                QFilter sharQFilter = TalentPoolMgtQFilterHelper.sharTalentPoolQFilter();
                // For shared pools, the ids come from the talent pool referenced by each share
                // record.
                DynamicObject[] sharPoolObj = TalentSharHelper.querySharPool(null, sharQFilter, null);
                List<Long> sharList = new ArrayList<>(sharPoolObj.length);
                for (DynamicObject shar : sharPoolObj) {
                    sharList.add(shar.getLong("talentpool.id"));
                }
                qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(sharList, "id"));
            }
            // When lower levels are allowed but the checkbox is unchecked, only the node's level
            // and the next one are listed; for example, level 2 gives levels 2 and 3.
            if (treeDto.isContainLower() && !StringUtils.equals("1040", nodeId)) {
                boolean isContainLower =
                    (Boolean)this.getModel().getValue("iscontainlower1");
                if (!isContainLower) {
                    long level = dynamicObject[0].getLong("level");
                    qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(Arrays.asList(level, level + 1L), "level"));
                }
            }
        }
        e.setCustomQFilters(Collections.singletonList(qFilter));
        LOGGER.info("TalentPoolManagementListPlugin.setFilter.CustomQFilters : {}",
            SerializationUtils.toJsonString(e.getCustomQFilters()));
    }

    @Override
    public void packageData(PackageDataEvent e) {
        TalentSharHelper.getInstance().packageSharData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        checkHasPermOrgResult();
        String currentNodeId = String.valueOf(this.getTreeModel().getCurrentNodeId());
        // The checkbox is visible only when lower-level inclusion is enabled and a node other than
        // the root is selected.
        this.getView().setVisible(this.treeDto.isContainLower() && !StringUtils.equals(currentNodeId, "0"),
            new String[] {"iscontainlower1"});
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        if (TalentPoolMgtPermHelper.querySecurityConf()) {
            List<IListColumn> listColumns = args.getListColumns();
            ListColumn secLevel = TalentPoolMgtPubHelper.createListColumn("seclevel.codelevel",
                TalentPoolMgtEnum.TPM_25.getValue(), 1);
            // When security configuration is on, the security-level column is inserted three
            // positions before the end; with 10 columns it lands at index 7.
            listColumns.add(listColumns.size() - 3, secLevel);
        }
    }
}
