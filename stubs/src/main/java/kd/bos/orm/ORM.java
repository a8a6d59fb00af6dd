// Stand-in for the platform's ORM (kd.bos): loads, queries, saves and deletes entity records in the H2
// tables made from the metadata; filters become SQL with bound parameters, a property path a.b joins a's table.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final int REF_DEPTH = 2;

    private ORM() {
    }

    /** Builds the FROM clause with joins as property paths need them. */
    private static final class Query implements QFilter.ColumnResolver {
        final MainEntityType type;
        final StringBuilder joins = new StringBuilder();
        final Map<String, String> aliases = new LinkedHashMap<>();

        Query(MainEntityType type) {
            this.type = type;
        }

        @Override
        public String column(String path) {
            String[] parts = path.trim().split("\\.");
            DynamicObjectType cur = type;
            String alias = "T0";
            String table = type.getTable();
            String prefix = "";
            for (int i = 0; i < parts.length; i++) {
                String name = parts[i];
                boolean last = i == parts.length - 1;
                if ("id".equalsIgnoreCase(name)) {
                    return alias + "." + (cur instanceof MainEntityType || alias.equals("T0") ? "FID" : "FENTRYID");
                }
                DynamicProperty p = (DynamicProperty) cur.getProperty(name);
                if (p == null) {
                    throw new IllegalArgumentException("no field " + name + " in " + cur.getName() + " (path " + path + ")");
                }
                prefix += name + ".";
                if (p.isBasedata()) {
                    if (last) {
                        return alias + "." + DB.column(p);
                    }
                    if (i == parts.length - 2 && "id".equalsIgnoreCase(parts[i + 1])) {
                        return alias + "." + DB.column(p);
                    }
                    MainEntityType ref = EntityMetadataCache.getDataEntityType(p.getRefEntity());
                    alias = join(prefix, ref.getTable(), "FID", alias + "." + DB.column(p));
                    cur = ref;
                    table = ref.getTable();
                } else if (p.isEntry()) {
                    alias = join(prefix, DB.entryTable((MainEntityType) cur, p), "FID", alias + ".FID");
                    cur = p.getItemType();
                    if (last) {
                        return alias + ".FENTRYID";
                    }
                } else if (p.isMulBasedata()) {
                    String link = join(prefix, DB.linkTable((MainEntityType) cur, p), "FID", alias + ".FID");
                    if (last || "id".equalsIgnoreCase(parts[i + 1]) || "fbasedataid".equalsIgnoreCase(parts[i + 1]) && i + 2 == parts.length) {
                        return link + ".FBASEDATAID";
                    }
                    if ("fbasedataid".equalsIgnoreCase(parts[i + 1])) {
                        i++;
                    }
                    MainEntityType ref = EntityMetadataCache.getDataEntityType(p.getRefEntity());
                    alias = join(prefix + "#", ref.getTable(), "FID", link + ".FBASEDATAID");
                    cur = ref;
                } else {
                    return alias + "." + DB.column(p);
                }
            }
            return alias + ".FID";
        }

        private String join(String key, String table, String col, String on) {
            String alias = aliases.get(key);
            if (alias == null) {
                alias = "T" + (aliases.size() + 1);
                aliases.put(key, alias);
                joins.append(" LEFT JOIN ").append(table).append(' ').append(alias).append(" ON ").append(alias)
                    .append('.').append(col).append(" = ").append(on);
            }
            return alias;
        }
    }

    /** Primary keys of the records that pass the filters, in the order asked ("a.b desc, c"). */
    public static List<Long> queryIds(String entity, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Query q = new Query(type);
        List<Object> params = new ArrayList<>();
        String where = where(q, filters, params);
        List<String> orders = new ArrayList<>();
        List<String> orderCols = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String o : orderBy.split(",")) {
                String[] parts = o.trim().split("\\s+");
                String col = q.column(parts[0]);
                orderCols.add(col);
                orders.add(col + (parts.length > 1 ? " " + parts[1].toUpperCase() : ""));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT DISTINCT T0.FID");
        for (String c : orderCols) {
            sql.append(", ").append(c);
        }
        sql.append(" FROM ").append(type.getTable()).append(" T0").append(q.joins).append(where);
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orders));
        }
        if (top > 0) {
            sql.append(" LIMIT ").append(top);
        }
        List<Long> ids = new ArrayList<>();
        for (Object[] row : DB.execute(sql.toString(), params, null)) {
            Long id = ((Number) row[0]).longValue();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String where(Query q, QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    parts.add(f.toSql(q, params));
                }
            }
        }
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !queryIds(entity, filters, null, 1).isEmpty();
    }

    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (Long id : queryIds(entity, filters, orderBy, top)) {
            result.add(loadSingle(id, entity));
        }
        return result;
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(pk, entity, 0);
    }

    private static DynamicObject loadSingle(Object pk, String entity, int depth) {
        if (pk == null) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object> params = new ArrayList<>();
        params.add(toLong(pk));
        List<String> cols = new ArrayList<>();
        List<Object[]> rows = DB.execute("SELECT * FROM " + type.getTable() + " WHERE FID = ?", params, cols);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject obj = new DynamicObject(type);
        fill(obj, type, cols, rows.get(0), depth);
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (p.isEntry()) {
                List<String> ecols = new ArrayList<>();
                List<Object[]> erows = DB.execute("SELECT * FROM " + DB.entryTable(type, p) + " WHERE FID = ? ORDER BY FSEQ",
                    params, ecols);
                DynamicObjectCollection coll = obj.getDynamicObjectCollection(p.getName());
                for (Object[] er : erows) {
                    DynamicObject row = coll.addNew();
                    fill(row, p.getItemType(), ecols, er, depth);
                    row.set("id", er[ecols.indexOf("FENTRYID")]);
                    row.set("seq", er[ecols.indexOf("FSEQ")]);
                }
            } else if (p.isMulBasedata()) {
                DynamicObjectCollection coll = obj.getDynamicObjectCollection(p.getName());
                for (Object[] lr : DB.execute("SELECT FBASEDATAID FROM " + DB.linkTable(type, p) + " WHERE FID = ? ORDER BY FPKID",
                    params, null)) {
                    coll.addNew().set("fbasedataid", ref(p.getRefEntity(), lr[0], depth));
                }
            }
        }
        return obj;
    }

    private static void fill(DynamicObject obj, DynamicObjectType type, List<String> cols, Object[] row, int depth) {
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (p.isEntry() || p.isMulBasedata()) {
                continue;
            }
            int i = cols.indexOf("id".equals(p.getName()) ? "FID" : DB.column(p));
            if (i < 0) {
                continue;
            }
            obj.set(p.getName(), p.isBasedata() ? ref(p.getRefEntity(), row[i], depth) : row[i]);
        }
    }

    private static DynamicObject ref(String entity, Object pk, int depth) {
        if (pk == null || toLong(pk) == 0L) {
            return null;
        }
        if (depth >= REF_DEPTH) {
            DynamicObject stub = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            stub.set("id", pk);
            return stub;
        }
        return loadSingle(pk, entity, depth + 1);
    }

    /** The referenced record for a value given as a record, an id or an id's text. */
    public static DynamicObject toRef(String entity, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : loadSingle(Long.parseLong(s), entity);
    }

    public static long toLong(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return pk == null || "".equals(pk) ? 0L : pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString().trim());
    }

    /** Inserts or updates each record (a new id where it has none), with its entries and multi-select links. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            MainEntityType type = (MainEntityType) obj.getDataEntityType();
            if (toLong(obj.getPkValue()) == 0L) {
                obj.set("id", ID.genLongId());
            }
            long id = toLong(obj.getPkValue());
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            cols.add("FID");
            values.add(id);
            collect(obj, type, cols, values);
            DB.execute("MERGE INTO " + type.getTable() + " (" + String.join(",", cols) + ") KEY (FID) VALUES ("
                + String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")", values, null);
            List<Object> idParam = new ArrayList<>();
            idParam.add(id);
            for (IDataEntityProperty ip : type.getProperties()) {
                DynamicProperty p = (DynamicProperty) ip;
                if (p.isEntry()) {
                    String table = DB.entryTable(type, p);
                    DB.execute("DELETE FROM " + table + " WHERE FID = ?", idParam, null);
                    int seq = 1;
                    for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                        if (toLong(row.getPkValue()) == 0L) {
                            row.set("id", ID.genLongId());
                        }
                        row.set("seq", seq);
                        List<String> ecols = new ArrayList<>(List.of("FENTRYID", "FID", "FSEQ"));
                        List<Object> evals = new ArrayList<>(List.of(toLong(row.getPkValue()), id, seq++));
                        collect(row, p.getItemType(), ecols, evals);
                        DB.execute("INSERT INTO " + table + " (" + String.join(",", ecols) + ") VALUES ("
                            + String.join(",", java.util.Collections.nCopies(ecols.size(), "?")) + ")", evals, null);
                    }
                } else if (p.isMulBasedata()) {
                    String table = DB.linkTable(type, p);
                    DB.execute("DELETE FROM " + table + " WHERE FID = ?", idParam, null);
                    for (DynamicObject link : obj.getDynamicObjectCollection(p.getName())) {
                        DB.execute("INSERT INTO " + table + " (FID, FBASEDATAID) VALUES (?, ?)",
                            new ArrayList<>(List.of(id, toLong(link.get("fbasedataid")))), null);
                    }
                }
            }
        }
    }

    private static void collect(DynamicObject obj, DynamicObjectType type, List<String> cols, List<Object> values) {
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (p.isEntry() || p.isMulBasedata() || "id".equals(p.getName()) || "seq".equals(p.getName())) {
                continue;
            }
            Object v = obj.get(p.getName());
            if (p.isBasedata()) {
                v = v == null ? 0L : toLong(v);
            } else if (v instanceof Boolean) {
                v = (Boolean) v ? "1" : "0";
            }
            cols.add(DB.column(p));
            values.add(v);
        }
    }

    public static int delete(String entity, Object[] pks) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        int n = 0;
        for (Object pk : pks) {
            List<Object> idParam = new ArrayList<>();
            idParam.add(toLong(pk));
            for (IDataEntityProperty ip : type.getProperties()) {
                DynamicProperty p = (DynamicProperty) ip;
                if (p.isEntry()) {
                    DB.execute("DELETE FROM " + DB.entryTable(type, p) + " WHERE FID = ?", idParam, null);
                } else if (p.isMulBasedata()) {
                    DB.execute("DELETE FROM " + DB.linkTable(type, p) + " WHERE FID = ?", idParam, null);
                }
            }
            n += ((Number) DB.execute("DELETE FROM " + type.getTable() + " WHERE FID = ?", idParam, null).get(0)[0]).intValue();
        }
        return n;
    }

    /** Flat rows of the selected fields ("a, b.c as x"), each row keyed by the field's path or alias. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<Long> ids = queryIds(entity, filters, orderBy, top);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String[]> selected = new ArrayList<>();
        for (String f : fields.split(",")) {
            String[] parts = f.trim().split("\\s+(?i:as)\\s+|\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String path = parts[0];
            String alias = parts.length > 1 ? parts[parts.length - 1] : path;
            selected.add(new String[] {path, alias});
            rowType.addProperty(new DynamicProperty(alias, "object"));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Long id : ids) {
            DynamicObject full = loadSingle(id, entity);
            DynamicObject row = result.addNew();
            for (String[] s : selected) {
                Object v = full.get(s[0]);
                if (v == null && s[0].endsWith(".id")) {
                    v = 0L;
                }
                row.set(s[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        return result;
    }
}
