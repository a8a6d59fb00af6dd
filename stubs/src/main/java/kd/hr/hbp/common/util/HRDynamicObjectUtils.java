// Replacement for the HR platform's HRDynamicObjectUtils (kd.hr.hbp, a sibling module): a record as a map.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            map.put(p.getName(), obj.get(p.getName()));
        }
        return map;
    }
}
