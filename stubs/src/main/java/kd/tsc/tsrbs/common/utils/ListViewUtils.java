// Replacement for ListViewUtils (kd.tsc.tsrbs, a sibling module): the list's selection and filter values.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;

public class ListViewUtils {

    /** Collects field name → chosen values from a filter container's cached values. */
    public static void handleFilterKeyValue(List<FilterKeyValue> keyValues, Map<String, List<Object>> out) {
        for (FilterKeyValue kv : keyValues) {
            out.computeIfAbsent(kv.getKey(), k -> new ArrayList<>()).addAll(kv.getValue());
        }
    }

    public static List<Long> getSelectPkIds(AbstractListPlugin plugin) {
        List<Long> ids = new ArrayList<>();
        for (Object pk : plugin.getSelectedRows().getPrimaryKeyValues()) {
            ids.add(ORM.toLong(pk));
        }
        return ids;
    }
}
