/*
 * Each call returns a new SceneSendMessage for the given scene; every scene shares that one
 * implementation.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

/**
 * 按场景给出消息发送
 */
public class SendMessageFactory {

    private SendMessageFactory() {
    }

    public static ISendMessage createMsgScene(MsgSceneEnum scene) {
        return new SceneSendMessage(scene);
    }
}
