package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人才库管理的多语言文本
 */
public enum TalentPoolMgtEnum {

    TPM_21("全部", "TalentPoolMgtEnum_21");

    private final String text;

    private final String resourceId;

    TalentPoolMgtEnum(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return ResManager.loadKDString(text, resourceId, "tsc-tstpm-business", new Object[0]);
    }
}
