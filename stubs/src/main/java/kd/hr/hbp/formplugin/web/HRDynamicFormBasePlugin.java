// Replacement for the HR platform's HRDynamicFormBasePlugin (kd.hr.hbp, a sibling module): the dynamic-form plugin base; the platform base does the work.
package kd.hr.hbp.formplugin.web;

public class HRDynamicFormBasePlugin extends kd.bos.form.plugin.AbstractFormPlugin {
}
