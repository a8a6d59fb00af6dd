/*
 * Builds the data behind the talent list: a tree of talent pools under a hidden root, a
 * candidate's reserve records, and a candidate detail page opened in a new tab. createTalentTree
 * reads pools from tstpm_talentpoolmgt in two passes. The first pass creates a node per pool and
 * remembers its parent id, and the second links each node under its parent or under the root. The
 * helper keeps no per-call state and is used through getInstance.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才列表：人才树、储备记录、打开候选人
 */
public class TalentListServiceHelper {

    private static final TalentListServiceHelper INSTANCE = new TalentListServiceHelper();
    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    /**
     * Id of the hidden root. The three fixed entries hang under it, and so does any pool whose
     * parent is not among the loaded pools.
     */
    private static final String ROOT_ID = "0";

    public static TalentListServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 候选人的储备记录，最近储备的在前
     */
    public DynamicObject[] getReserveReListInfo(Long candidateId) {
        // A null id returns an empty array instead of querying with a null filter value.
        if (candidateId == null) {
            return new DynamicObject[0];
        }
        return RESERVE_HELPER.query("id,stdrsm,talentpool,reserveper,reservetime",
            new QFilter[] {new QFilter("stdrsm", "=", candidateId)}, "reservetime desc");
    }

    /**
     * 人才树：隐藏的根下为所有人才、我关注的、黑名单，其后是公共人才库、预置分组和当前用户的私有人才库（按上级嵌套）
     */
    public TreeNode createTalentTree() {
        TreeNode root = new TreeNode(null, ROOT_ID, ResManager.loadKDString("人才库", "TalentListServiceHelper_0", "tsc-tstpm-business", new Object[0]));
        root.addChild(new TreeNode(ROOT_ID, "1", ResManager.loadKDString("所有人才", "TalentListServiceHelper_1", "tsc-tstpm-business", new Object[0])));
        root.addChild(new TreeNode(ROOT_ID, "2", ResManager.loadKDString("我关注的", "TalentListServiceHelper_2", "tsc-tstpm-business", new Object[0])));
        root.addChild(new TreeNode(ROOT_ID, "3", ResManager.loadKDString("黑名单", "TalentListServiceHelper_3", "tsc-tstpm-business", new Object[0])));
        // A pool is shown unless it is type B and created by another user. Non-B pools, pools
        // created by the current user and pools with creator 0 all pass.
        QFilter visible = new QFilter("pooltype", "!=", "B").or(new QFilter("creator", "=", RequestContext.get().getCurrUserId()))
            .or(new QFilter("creator", "=", 0L));
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        Map<String, String> parents = new LinkedHashMap<>();
        // Children are added to their parents in this query order, so siblings appear sorted by
        // longnumber and then by number.
        for (DynamicObject pool : POOL_HELPER.query("id,name,parent,pooltype,creator", new QFilter[] {visible}, "longnumber asc, number asc")) {
            String id = String.valueOf(pool.getLong("id"));
            nodes.put(id, new TreeNode(null, id, pool.getString("name")));
            parents.put(id, String.valueOf(pool.getLong("parent")));
        }
        // Linking runs only after all nodes exist, so a parent that arrives later in the query
        // still gets its children. The parent map holds String.valueOf of the parent id, so a
        // parent of 0 or a filtered-out parent matches no node and falls back to the root. For
        // example, a hidden parent 1234 means the pool is attached under "0".
        for (Map.Entry<String, TreeNode> entry : nodes.entrySet()) {
            TreeNode parent = nodes.getOrDefault(parents.get(entry.getKey()), root);
            entry.getValue().setParentid(parent.getId());
            parent.addChild(entry.getValue());
        }
        return root;
    }

    /**
     * 打开候选人详情页
     */
    public void formShowCandidate(Long candidateId, IFormView view, CloseCallBack callBack) {
        // Opens tstpm_candidate_detail in a new main tab with the candidate id as custom parameter
        // "id". The view runs callBack when that page closes.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_candidate_detail");
        parameter.setCustomParam("id", candidateId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }
}
