// Replacement for the recruiting base data's CfgMsgTemplateConstants (kd.tsc.tsrbd, a sibling module): the form id
// of the embedded message-template page.
package kd.tsc.tsrbd.common.constants;

public class CfgMsgTemplateConstants {
    public static final String MSG_TEMPLATE_INTEGRATE = "tsrbd_cfgmsgintegrate";

    private CfgMsgTemplateConstants() {
    }
}
