// Stand-in for the platform's metadata service (kd.bos): reads and caches metadata/<id>.json from the class path.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static boolean exists(String id) {
        return CACHE.containsKey(id) || EntityMetadataCache.class.getResource("/metadata/" + id + ".json") != null;
    }

    public static MainEntityType getDataEntityType(String id) {
        return CACHE.computeIfAbsent(id, EntityMetadataCache::load);
    }

    private static MainEntityType load(String id) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + id + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for form " + id);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            MainEntityType type = new MainEntityType(id);
            type.formType = json.getString("type") == null ? "bill" : json.getString("type");
            type.table = json.getString("table");
            type.treeParent = json.getString("tree");
            type.entity = json.getString("entity");
            addStrings(json.getJSONArray("plugins"), type.plugins);
            addStrings(json.getJSONArray("listPlugins"), type.listPlugins);
            addMap(json.getJSONObject("controls"), type.controls);
            addMap(json.getJSONObject("operations"), type.operations);
            addMap(json.getJSONObject("confirm"), type.confirms);
            if (json.getJSONArray("baseFilter") != null) {
                json.getJSONArray("baseFilter").forEach(c -> type.baseFilters.add(new kd.bos.orm.query.QFilter(
                    ((JSONArray) c).getString(0), ((JSONArray) c).getString(1), ((JSONArray) c).get(2))));
            }
            JSONObject containers = json.getJSONObject("containers");
            if (containers != null) {
                containers.forEach((k, v) -> addStrings((JSONArray) v, type.containers.computeIfAbsent(k, x -> new java.util.ArrayList<>())));
            }
            if (type.hasTable()) {
                type.addProperty(new DynamicProperty("id", "long"));
            }
            addFields(type, json.getJSONObject("fields"));
            JSONObject columns = json.getJSONObject("columns");
            if (columns != null) {
                columns.forEach((field, column) -> ((DynamicProperty) type.getProperty(field)).setColumn(column.toString()));
            }
            JSONObject captions = json.getJSONObject("captions");
            if (captions != null) {
                captions.forEach((field, caption) -> ((DynamicProperty) type.getProperty(field)).setCaption(caption.toString()));
            }
            JSONObject entries = json.getJSONObject("entries");
            if (entries != null) {
                for (String key : entries.keySet()) {
                    DynamicObjectType row = new DynamicObjectType(key);
                    row.addProperty(new DynamicProperty("id", "long"));
                    row.addProperty(new DynamicProperty("seq", "integer"));
                    addFields(row, entries.getJSONObject(key).getJSONObject("fields"));
                    DynamicProperty p = new DynamicProperty(key, "entry");
                    p.setItemType(row);
                    type.addProperty(p);
                }
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            DynamicProperty p = new DynamicProperty(f.getKey(), f.getValue().toString());
            if (p.isMulBasedata()) {
                DynamicObjectType link = new DynamicObjectType(f.getKey());
                link.addProperty(new DynamicProperty("fbasedataid", "basedata:" + p.getRefEntity()));
                p.setItemType(link);
            }
            type.addProperty(p);
        }
    }

    private static void addStrings(JSONArray from, java.util.List<String> to) {
        if (from != null) {
            from.forEach(o -> to.add(o.toString()));
        }
    }

    private static void addMap(JSONObject from, Map<String, String> to) {
        if (from != null) {
            from.forEach((k, v) -> to.put(k, v.toString()));
        }
    }
}
