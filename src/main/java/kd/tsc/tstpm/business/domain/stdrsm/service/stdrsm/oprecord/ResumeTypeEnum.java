/*
 * Two resume source kinds: entered through a form, or produced by resume parsing.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

/**
 * 简历来源类型：表单录入、简历解析
 */
public enum ResumeTypeEnum {
    FROM, ANALYSIS
}
