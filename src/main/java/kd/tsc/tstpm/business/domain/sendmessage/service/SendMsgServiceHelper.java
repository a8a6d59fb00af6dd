/*
 * A shared, stateless singleton for data lookups when sending messages. queryPositionById loads a
 * position from tssrm_position_add by its id.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

/**
 * 发消息用到的数据
 */
public class SendMsgServiceHelper {

    private static final SendMsgServiceHelper INSTANCE = new SendMsgServiceHelper();

    private SendMsgServiceHelper() {
    }

    public static SendMsgServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 职位（含名称、编码），没有时为 null
     */
    public DynamicObject queryPositionById(Long positionId) {
        // A null id returns null without querying.
        return positionId == null ? null : ORM.loadSingle(positionId, "tssrm_position_add");
    }
}
