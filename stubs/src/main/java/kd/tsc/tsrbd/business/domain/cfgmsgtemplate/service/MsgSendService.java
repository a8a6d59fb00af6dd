// Replacement for the message sending of the recruiting base-data module (kd.tsc.tsrbd, a sibling module): the mail
// and SMS servers cannot be had, so each message handed over is recorded, its template's ${variables} filled, in the
// table of tsrbd_msgrecord (T_TSRBD_MSGRECORD), which `sql` can read.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgSendService {
    private MsgSendService() {
    }

    /** Records one message on a channel (email, sms, ...) to a receiver; returns the record's id. */
    public static Object send(String channel, String receiver, String subject, String template, Map<String, Object> variables) {
        DynamicObject msg = new HRBaseServiceHelper("tsrbd_msgrecord").generateEmptyDynamicObject();
        msg.set("channel", channel);
        msg.set("receiver", receiver);
        msg.set("subject", fill(subject, variables));
        msg.set("content", fill(template, variables));
        msg.set("sendtime", new Date());
        SaveServiceHelper.saveOperate("save", "tsrbd_msgrecord", new DynamicObject[] {msg}, OperateOption.create());
        return msg.getPkValue();
    }

    /** The text with each ${name} replaced by its variable's value (unknown names stay). */
    public static String fill(String template, Map<String, Object> variables) {
        String text = template == null ? "" : template;
        for (Map.Entry<String, Object> v : variables.entrySet()) {
            text = text.replace("${" + v.getKey() + "}", String.valueOf(v.getValue()));
        }
        return text;
    }
}
