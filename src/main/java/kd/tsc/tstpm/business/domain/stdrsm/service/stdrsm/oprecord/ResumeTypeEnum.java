package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

/**
 * 简历来源方式：表单录入或文件解析
 */
public enum ResumeTypeEnum {
    FROM, ANALYSIS
}
