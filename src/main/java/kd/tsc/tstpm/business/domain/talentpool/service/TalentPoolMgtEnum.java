/*
 * Prompt texts for talent pool management, each localized when it is read.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人才库管理提示语
 */
public enum TalentPoolMgtEnum {

    TPM_1("新增人才库"),
    TPM_2("查看人才库"),
    TPM_3("修改人才库"),
    TPM_6("人才库最多10级，当前人才库不能再新增下级。"),
    TPM_18("您没有人才库的“新增”权限。"),
    TPM_21("全部"),
    TPM_23("数据已不存在或已删除，请刷新后重试。"),
    TPM_25("密级"),
    TPM_34("您没有人才库的“删除”权限。");

    private final String text;

    TalentPoolMgtEnum(String text) {
        this.text = text;
    }

    public String getValue() {
        // The resource key is built from the constant name, so TPM_6 becomes
        // TalentPoolMgtEnum_TPM_6, and text serves as the default wording.
        return ResManager.loadKDString(text, "TalentPoolMgtEnum_" + name(), "tsc-tstpm-business");
    }
}
