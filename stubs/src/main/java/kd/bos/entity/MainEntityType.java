// Stand-in for the platform's MainEntityType (kd.bos): an entity or form read from
// src/main/resources/metadata/<id>.json (see DESIGN.md): its fields, entries, table, plugins, controls, operations.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    String formType = "bill";
    String table;
    String treeParent;
    String entity;
    List<String> plugins = new ArrayList<>();
    List<String> listPlugins = new ArrayList<>();
    Map<String, String> controls = new LinkedHashMap<>();
    Map<String, String> operations = new LinkedHashMap<>();
    Map<String, String> confirms = new LinkedHashMap<>();
    Map<String, List<String>> containers = new LinkedHashMap<>();
    List<kd.bos.orm.query.QFilter> baseFilters = new ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            all.put(p.getName(), p);
        }
        return all;
    }

    /** bill, base, form, list or treelist. */
    public String getFormType() {
        return formType;
    }

    public String getTable() {
        return table != null ? table : "T_" + getName().toUpperCase();
    }

    public boolean hasTable() {
        return !"form".equals(formType);
    }

    /** The entity a form shows: the "entity" its metadata names (a layout of another entity), else its own id. */
    public String getEntityId() {
        return entity != null ? entity : getName();
    }

    /** The field that links a record to its parent node, for an entity listed with a tree of itself; else null. */
    public String getTreeParent() {
        return treeParent;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    /** The control type named for a key (TreeView, BillList, ...), else null. */
    public String getControlType(String key) {
        return controls.get(key);
    }

    /** The text the platform asks to confirm before a list runs this operation, else null. */
    public String getConfirmText(String key) {
        return confirms.get(key);
    }

    /** The keys of the controls a container holds (metadata "containers"), else null. */
    public List<String> getContainerItems(String key) {
        return containers.get(key);
    }

    /** The list's base filter (metadata "baseFilter": [property, compare, value] conditions): a list shows only rows that meet it. */
    public List<kd.bos.orm.query.QFilter> getBaseFilters() {
        return baseFilters;
    }

    /** The project's own operation class behind an operation key, else null. */
    public String getOperationClass(String key) {
        return operations.get(key);
    }
}
