// Replacement for the HR platform's HRCoreBaseBillEdit (kd.hr.hbp, a sibling module): the bill edit plugin base; the platform base does the work.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends kd.bos.bill.AbstractBillPlugIn {
}
