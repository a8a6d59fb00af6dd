package kd.tsc.tstpm.business.domain.stdrsm.enums;

/**
 * 简历模型的读取方式
 */
public enum ModelType {
    /**
     * 标准简历模型的默认读取
     */
    MAIN_RSM_DEFAULT_SERVICE
}
