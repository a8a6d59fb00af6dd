// Replacement for ResumeUtilsHelper (kd.tsc.tsrbs, a sibling module): keeps lists of records in a page cache
// (Base64 of their serialized form, under the entity name), matched by "id"; the change log of a page; copies records.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IPageCache;

public class ResumeUtilsHelper {
    private ResumeUtilsHelper() {
    }

    public static void serializeDynamicObject(IPageCache cache, String key, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(cache, key);
        rows.add(row);
        serializeDynamicObject(cache, key, rows);
    }

    public static void serializeDynamicObject(IPageCache cache, String key, List<DynamicObject> rows) {
        ArrayList<DynamicObject> list = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        cache.put(key, Base64.getEncoder().encodeToString(SerializationUtils.serialize(list)));
    }

    public static List<DynamicObject> deserializeDynamicObject(IPageCache cache, String key) {
        String text = cache.get(key);
        return text == null ? new ArrayList<>() : SerializationUtils.deserialize(Base64.getDecoder().decode(text));
    }

    public static void editCacheRsmExpData(IPageCache cache, String key, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(cache, key);
        for (int i = 0; i < rows.size(); i++) {
            if (java.util.Objects.equals(rows.get(i).getPkValue(), row.getPkValue())) {
                rows.set(i, row);
            }
        }
        serializeDynamicObject(cache, key, rows);
    }

    public static DynamicObject findExpById(IPageCache cache, Long id, String key) {
        for (DynamicObject row : deserializeDynamicObject(cache, key)) {
            if (java.util.Objects.equals(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** Adds a field's name to the change log kept under key (a JSON list). */
    public static void cacheChangeDisplayName(String displayName, IPageCache cache, String key) {
        String text = cache.get(key);
        Set<String> names = new LinkedHashSet<>(text == null ? new ArrayList<>() : JSON.parseArray(text, String.class));
        names.add(displayName);
        cache.put(key, JSON.toJSONString(names));
    }

    /** Copies the fields that both records have, but those excluded; entries are copied row by row. */
    public static void copyObj(DynamicObject from, DynamicObject to, Set<String> excluded) {
        if (from == null) {
            return;
        }
        for (IDataEntityProperty ip : to.getDataEntityType().getProperties()) {
            String name = ip.getName();
            if (excluded.contains(name) || !from.containsProperty(name)) {
                continue;
            }
            if (((DynamicProperty) ip).isEntry()) {
                DynamicObjectCollection target = to.getDynamicObjectCollection(name);
                target.clear();
                for (DynamicObject row : from.getDynamicObjectCollection(name)) {
                    copyObj(row, target.addNew(), excluded);
                }
            } else {
                to.set(name, from.get(name));
            }
        }
    }
}
