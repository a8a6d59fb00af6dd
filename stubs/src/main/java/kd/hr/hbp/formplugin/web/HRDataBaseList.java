// Replacement for the HR platform's HRDataBaseList (kd.hr.hbp, a sibling module): the base-data list plugin base; the platform base does the work.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseList extends HRCoreBaseList {
}
