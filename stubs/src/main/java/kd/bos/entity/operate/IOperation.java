// Stand-in for the platform's operation services (kd.bos): the server work of an operation key, named in a
// form's metadata under "operations" and written in the project's own code.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface IOperation {
    void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result);
}
