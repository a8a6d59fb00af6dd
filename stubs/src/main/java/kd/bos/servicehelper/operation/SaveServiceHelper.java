// Stand-in for the platform's SaveServiceHelper (kd.bos): stores records through their save operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

    public static OperationResult saveOperate(String key, String entity, DynamicObject[] data, OperateOption option) {
        return OperationServiceHelper.executeOperate(key, entity, data, option);
    }

    /** Stores the records directly, with no operation around them. */
    public static Object[] save(DynamicObject[] data) {
        kd.bos.orm.ORM.save(data);
        return data;
    }
}
