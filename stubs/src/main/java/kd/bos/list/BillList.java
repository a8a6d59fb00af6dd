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

    public List<Map<String, Object>> getListFieldsControlColumns() {
        List<Map<String, Object>> columns = new ArrayList<>();
        if (!rows.isEmpty()) {
            rows.get(0).getDataEntityType().getProperties().forEach(p -> {
                Map<String, Object> col = new LinkedHashMap<>();
                col.put("listFieldKey", p.getName());
                columns.add(col);
            });
        }
        return columns;
    }

    public void refresh() {
        ((ListView) view).refresh();
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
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
