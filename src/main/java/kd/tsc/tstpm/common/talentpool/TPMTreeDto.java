/*
 * Carries the options for loading the talent pool tree. The three preset-node flags are fixed at
 * construction and have no setters. The caller sets the lower-level flag, encryption flag,
 * selected node, page number, app id and permission item afterwards.
 */
package kd.tsc.tstpm.common.talentpool;

import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树加载参数：加载哪些预置节点（公共、私人、共享），以及下级节点的加载条件
 */
public class TPMTreeDto {

    /**
     * All three preset flags start true, so the no-argument constructor asks for the public,
     * private and shared nodes together.
     */
    private boolean pubTPM = true;

    private boolean priTPM = true;

    private boolean sharTPM = true;

    /**
     * Defaults to true, so lower-level nodes are included unless a caller turns it off.
     */
    private boolean containLower = true;

    private boolean encryption;

    private TreeNode treeNode;

    private String pageNumber;

    private String appId;

    private String permissionItem;

    public TPMTreeDto() {
    }

    /**
     * Sets only the three preset flags; containLower stays true, encryption stays false and the
     * object fields stay null.
     */
    public TPMTreeDto(boolean pubTPM, boolean priTPM, boolean sharTPM) {
        this.pubTPM = pubTPM;
        this.priTPM = priTPM;
        this.sharTPM = sharTPM;
    }

    public boolean isPubTPM() {
        return pubTPM;
    }

    public boolean isPriTPM() {
        return priTPM;
    }

    public boolean isSharTPM() {
        return sharTPM;
    }

    public boolean isContainLower() {
        return containLower;
    }

    public void setContainLower(boolean containLower) {
        this.containLower = containLower;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPermissionItem() {
        return permissionItem;
    }

    public void setPermissionItem(String permissionItem) {
        this.permissionItem = permissionItem;
    }
}
