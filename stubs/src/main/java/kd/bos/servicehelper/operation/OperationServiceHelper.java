// Stand-in for the platform's OperationServiceHelper (kd.bos): runs an operation on records: the project's own
// operation class named in the entity's metadata, else save/submit store them and delete removes them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String key, String entity, DynamicObject[] data, OperateOption option) {
        OperationResult result = new OperationResult();
        String cls = EntityMetadataCache.getDataEntityType(entity).getOperationClass(key);
        if (cls != null) {
            try {
                ((IOperation) Class.forName(cls).getDeclaredConstructor().newInstance()).execute(entity, data, option, result);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make operation " + cls, e);
            }
            return result;
        }
        if ("save".equals(key) || "submit".equals(key)) {
            ORM.save(data);
        } else if ("delete".equals(key)) {
            Object[] pks = new Object[data.length];
            for (int i = 0; i < data.length; i++) {
                pks[i] = data[i].getPkValue();
            }
            ORM.delete(entity, pks);
        }
        // Each record is listed as succeeded here, as this path validates nothing; the platform's
        // operation runs its validators and leaves failing records out of that list.
        for (DynamicObject obj : data) {
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }
}
