package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.io.Serializable;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 一个场景的消息发送
 */
public interface ISendMessage extends Serializable {

    /**
     * 消息模板页面的参数
     */
    Map<String, Object> setParam(IFormView sendMessageView);

    /**
     * 按模板页面的通知方式与内容发送；没有一位收件人发出或因 1 分钟内重复而跳过时返回 false
     */
    boolean send(IFormView sendMessageView);
}
