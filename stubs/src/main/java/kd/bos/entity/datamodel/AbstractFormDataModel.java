// Stand-in for the platform's form data model (kd.bos): one record of the form's entity; setValue fires
// propertyChanged on the page's plugins unless between beginInit and endInit.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.ORM;

public class AbstractFormDataModel implements IDataModel {
    /** Gets told of each value change (the page fires propertyChanged). */
    public interface ChangeListener {
        void propertyChanged(PropertyChangedArgs args);
    }

    private final MainEntityType type;
    private DynamicObject data;
    private boolean changed;
    private final java.util.Set<String> changedFields = new java.util.LinkedHashSet<>();
    private int initDepth;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private ChangeListener listener;

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
        this.data = new DynamicObject(type);
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    @Override
    public void createNewData() {
        data = new DynamicObject(type);
        setDataChanged(false);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntries argument is ignored, so the whole record comes back, entry rows included;
     * on the platform, passing false can return the header without its entry rows loaded.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            for (IDataEntityProperty e : type.getProperties()) {
                if (((DynamicProperty) e).isEntry() && ((DynamicProperty) e).getItemType().getProperty(name) != null) {
                    return ((DynamicProperty) e).getItemType().getProperty(name);
                }
            }
        }
        return p;
    }

    /** The entry that holds a field, or null for a header field. */
    private DynamicProperty entryOf(String name) {
        if (type.getProperty(name) != null) {
            return null;
        }
        for (IDataEntityProperty e : type.getProperties()) {
            if (((DynamicProperty) e).isEntry() && ((DynamicProperty) e).getItemType().getProperty(name) != null) {
                return (DynamicProperty) e;
            }
        }
        return null;
    }

    @Override
    public Object getValue(String name) {
        if (type.getProperty(name) != null && (((DynamicProperty) type.getProperty(name)).isEntry()
            || ((DynamicProperty) type.getProperty(name)).isMulBasedata())) {
            return data.getDynamicObjectCollection(name);
        }
        DynamicProperty entry = entryOf(name);
        if (entry != null) {
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entry.getName());
            int row = getEntryCurrentRowIndex(entry.getName());
            return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
        }
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        DynamicProperty entry = entryOf(name);
        setValue(name, value, entry == null ? -1 : Math.max(0, getEntryCurrentRowIndex(entry.getName())));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicProperty entry = entryOf(name);
        DynamicObject target = data;
        if (entry != null) {
            target = data.getDynamicObjectCollection(entry.getName()).get(row);
        }
        DynamicProperty p = (DynamicProperty) target.getDataEntityType().getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("no field " + name + " in " + type.getName());
        }
        Object old = target.get(name);
        Object v = value;
        if (p.isBasedata()) {
            v = ORM.toRef(p.getRefEntity(), value);
        } else if (p.isMulBasedata()) {
            DynamicObjectCollection links = target.getDynamicObjectCollection(name);
            if (value != links) {
                // the change carries the rows replaced, so setting other users fires propertyChanged
                DynamicObjectCollection before = new DynamicObjectCollection(links.getDynamicObjectType(), target);
                before.addAll(links);
                old = before;
                links.clear();
                for (Object id : value == null ? new Object[0] : value instanceof Object[] ? (Object[]) value : value instanceof java.util.Collection
                    ? ((java.util.Collection<?>) value).toArray() : new Object[] {value}) {
                    links.addNew().set("fbasedataid", ORM.toRef(p.getRefEntity(), id));
                }
            }
            v = links;
        }
        target.set(name, v);
        changed = true;
        changedFields.add(p.getDisplayName().getLocaleValue());
        // the primary key is no field: setting it raises no change event; as on the platform, neither does a value
        // set again unchanged
        if (initDepth == 0 && listener != null && !"id".equals(name) && !java.util.Objects.equals(old, target.get(name))) {
            listener.propertyChanged(new PropertyChangedArgs(p, new ChangeData[] {
                new ChangeData(target, Math.max(row, 0), old, target.get(name))}));
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[setter.getRows().size()];
        int i = 0;
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int f = 0; f < setter.getFields().size() && f < values.length; f++) {
                DynamicProperty p = (DynamicProperty) row.getDataEntityType().getProperty(setter.getFields().get(f));
                row.set(setter.getFields().get(f), p != null && p.isBasedata() ? ORM.toRef(p.getRefEntity(), values[f]) : values[f]);
            }
            indexes[i++] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    public void clearNoDataRow() {
        // rows are only made on request here: there are no empty rows to clear
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
        }
    }

    @Override
    public String getChangeDesc() {
        return changed ? "单据头变动字段：" + String.join("，", changedFields) : "";
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    @Override
    public void updateCache() {
        // the model lives in memory for the page's life
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, data.getDynamicObjectCollection(entryKey).isEmpty() ? -1 : 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return data.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }
}
