// Replacement for the recruiting module's ResumeUtilsHelper (kd.tsc.tsrbs, a sibling module): keeps resume rows,
// snapshots and change logs in a page cache (rows serialized under a key, matched by id), and small copy helpers.
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FieldTip;
import kd.bos.form.IPageCache;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class ResumeUtilsHelper {
    private ResumeUtilsHelper() {
    }

    public static void serializeDynamicObject(IPageCache cache, String key, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(cache, key);
        rows.add(row);
        serializeDynamicObject(cache, key, rows);
    }

    public static void serializeDynamicObject(IPageCache cache, String key, List<DynamicObject> rows) {
        cache.put(key, SerializationUtils.serializeToBase64(new ArrayList<>(rows == null ? new ArrayList<>() : rows)));
    }

    @SuppressWarnings("unchecked")
    public static List<DynamicObject> deserializeDynamicObject(IPageCache cache, String key) {
        String text = cache.get(key);
        return text == null || text.isEmpty() ? new ArrayList<>() : (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(text);
    }

    public static void editCacheRsmExpData(IPageCache cache, String key, DynamicObject row) {
        List<DynamicObject> rows = deserializeDynamicObject(cache, key);
        rows.replaceAll(r -> ORM.toLong(r.getPkValue()) == ORM.toLong(row.getPkValue()) ? row : r);
        serializeDynamicObject(cache, key, rows);
    }

    public static DynamicObject findExpById(IPageCache cache, Long id, String key) {
        for (DynamicObject row : deserializeDynamicObject(cache, key)) {
            if (ORM.toLong(row.getPkValue()) == ORM.toLong(id)) {
                return row;
            }
        }
        return null;
    }

    public static void serialize(IPageCache cache, String key, DynamicObject entity) {
        cache.put(key, SerializationUtils.serializeToBase64(entity));
    }

    /** Adds a field's display name to the change log kept under key. */
    public static void cacheChangeDisplayName(String displayName, IPageCache cache, String key) {
        String text = cache.get(key);
        JSONArray names = text == null ? new JSONArray() : JSON.parseArray(text);
        if (!names.contains(displayName)) {
            names.add(displayName);
        }
        cache.put(key, names.toJSONString());
    }

    public static AppResumeBo copyResumeBo(AppResumeBo bo) {
        return (AppResumeBo) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(bo));
    }

    public static HRBaseServiceHelper getServiceHelper(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    public static Object getKeyByValue(Map<?, ?> map, Object value) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue().equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    public static FieldTip createFieldTip(String tip, String fieldKey) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(fieldKey);
        fieldTip.setSuccess(false);
        fieldTip.setTip(tip);
        return fieldTip;
    }

    public static void copyObj(DynamicObject from, DynamicObject to, Set<String> excluded) {
        for (IDataEntityProperty p : to.getDataEntityType().getProperties()) {
            if (!excluded.contains(p.getName()) && from.containsProperty(p.getName())) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
    }

    public static long getId(DynamicObject obj, String refField) {
        return ORM.toLong(obj.get(refField));
    }
}
