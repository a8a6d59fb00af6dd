// Replacement for the HR platform's HRDataBaseEdit (kd.hr.hbp, a sibling module): the base-data edit plugin base; the platform base does the work.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRCoreBaseBillEdit {
}
