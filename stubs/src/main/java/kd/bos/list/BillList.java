// Stand-in for the platform's BillList (kd.bos): the rows a list page shows and the rows picked in it.
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object focusPk;

    private Map<Object, Map<String, String>> shownValues = new java.util.HashMap<>();

    /** The cell texts plugins formatted (packageData), by row key and field. */
    public void setShownValues(Map<Object, Map<String, String>> shownValues) {
        this.shownValues = shownValues;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public void setFocusPk(Object focusPk) {
        this.focusPk = focusPk;
    }

    public Object getFocusPk() {
        return focusPk;
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (DynamicObject row : rows) {
            all.add(new ListSelectedRow(row.getPkValue()));
        }
        return all;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusPk != null ? new ListSelectedRow(focusPk) : selected.isEmpty() ? null : selected.get(selected.size() - 1);
    }

    private final List<Map<String, Object>> columns = new ArrayList<>();

    /** The list's columns as made: one descriptor a column, which plugins change in place. */
    public void setColumns(List<IListColumn> listColumns) {
        for (IListColumn column : listColumns) {
            columns.add(new LinkedHashMap<>(Map.of("listFieldKey", column.getListFieldKey())));
        }
    }

    public List<Map<String, Object>> getListFieldsControlColumns() {
        return columns;
    }

    public void refresh() {
        ((ListView) view).refresh();
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        List<Object> keys = new ArrayList<>();
        List<Object> hidden = new ArrayList<>();
        for (Map<String, Object> column : columns) {
            keys.add(column.get("listFieldKey"));
            // a plugin hides a column with visible 10 (11 shows it)
            if (Integer.valueOf(10).equals(column.get("visible"))) {
                hidden.add(column.get("listFieldKey"));
            }
        }
        sb.append(keys.isEmpty() ? "" : "columns: " + keys + "\n").append(hidden.isEmpty() ? "" : "hidden: " + hidden + "\n");
        for (DynamicObject row : rows) {
            sb.append("row ").append(row).append(shownValues.containsKey(row.getPkValue())
                ? " shown " + shownValues.get(row.getPkValue()) : "").append('\n');
        }
        if (!selected.isEmpty()) {
            sb.append("selected: ").append(selected).append('\n');
        }
        return sb.toString();
    }
}
