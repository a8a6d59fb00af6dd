/*
 * Builds the nodes of the talent pool tree: a root, three preset children whose ids also serve as
 * ids of pool records, and one node per pool record, hung under the record's parent id.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树节点：根节点、预置的公共/私人/共享人才库节点，以及人才库记录的节点
 */
public class TalentPoolMgtTreeHelper {

    public static final String ROOT_ID = "0";

    public static final String PUBLIC_ID = "1020";

    public static final String PRIVATE_ID = "1030";

    public static final String SHARE_ID = "1040";

    /**
     * Shown in place of the pool name when a node is built with encryption on.
     */
    private static final String ENCRYPTED_TEXT = "******";

    private TalentPoolMgtTreeHelper() {
    }

    public static TreeNode createRoot() {
        TreeNode root = new TreeNode("", ROOT_ID, "人才库");
        root.setIsOpened(true);
        return root;
    }

    public static TreeNode getPublicTalentPoolTreeNode() {
        return presetNode(PUBLIC_ID, "公共人才库");
    }

    public static TreeNode getPrivateTalentPoolTreeNode() {
        return presetNode(PRIVATE_ID, "私人人才库");
    }

    public static TreeNode getSharTalentPoolTreeNode() {
        return presetNode(SHARE_ID, "共享人才库");
    }

    /**
     * 预置节点的名称取自人才库记录，记录不存在时用缺省名称
     */
    private static TreeNode presetNode(String id, String defaultName) {
        // The preset id is also looked up as a pool record, so the node takes that record's name
        // when the record exists.
        DynamicObject[] pools = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(id));
        TreeNode node = new TreeNode(ROOT_ID, id, pools.length == 0 ? defaultName : pools[0].getString("name"));
        node.setIsOpened(true);
        return node;
    }

    public static TreeNode getTreeNode(DynamicObject pool, boolean encryption) {
        String text = encryption ? ENCRYPTED_TEXT : pool.getString("name");
        // Parent and id are stringified longs, so a pool whose parent is a preset record hangs
        // under that preset node.
        return new TreeNode(String.valueOf(pool.getLong("parent.id")), String.valueOf(pool.getLong("id")), text);
    }
}
