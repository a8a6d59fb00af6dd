// Replacement for the HR platform's HRCoreBaseList (kd.hr.hbp, a sibling module): the list plugin base; the platform base does the work.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseList extends kd.bos.list.plugin.AbstractListPlugin {
}
