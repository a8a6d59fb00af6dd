// Replacement for the recruiting base data's CfgMsgFormService (kd.tsc.tsrbd, a sibling module): checks of the
// channels chosen on the message-template page (its msgchannellist: channel ids joined by commas).
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Arrays;

import kd.bos.form.IFormView;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;

public class CfgMsgFormService {
    private CfgMsgFormService() {
    }

    /** True when the choice is invalid: no channel, or YZJ missing. */
    public static boolean validMsgChannelContainsYZJ(IFormView msgTemplateView) {
        return lacks(msgTemplateView, CfmMsgChannel.YZJ);
    }

    /** True when the choice is invalid: no channel, or email missing. */
    public static boolean validMsgChannel(IFormView msgTemplateView) {
        return lacks(msgTemplateView, CfmMsgChannel.EMAIL);
    }

    private static boolean lacks(IFormView view, CfmMsgChannel channel) {
        String channels = view.getModel().getDataEntity().getString("msgchannellist");
        return channels == null || !Arrays.asList(channels.split(",")).contains(String.valueOf(channel.getId()));
    }
}
