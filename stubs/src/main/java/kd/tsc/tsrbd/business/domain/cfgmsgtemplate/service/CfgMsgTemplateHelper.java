// Replacement for the recruiting base data's CfgMsgTemplateHelper (kd.tsc.tsrbd, a sibling module): whether message
// channels are enabled, read from the channel records (tsrbd_msgchannel; a channel without one is not enabled).
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class CfgMsgTemplateHelper {
    private CfgMsgTemplateHelper() {
    }

    public static Map<Long, Boolean> batchQueryChannelEnable(List<Long> channelIds) {
        Map<Long, Boolean> enabled = new LinkedHashMap<>();
        for (Long id : channelIds) {
            DynamicObject channel = ORM.loadSingle(id, "tsrbd_msgchannel");
            enabled.put(id, channel != null && channel.getBoolean("enable"));
        }
        return enabled;
    }
}
