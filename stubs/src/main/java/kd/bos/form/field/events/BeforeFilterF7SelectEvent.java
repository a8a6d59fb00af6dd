// Stand-in for the platform's BeforeFilterF7SelectEvent (kd.bos), written from its callers in this module.
package kd.bos.form.field.events;

import java.util.*;
import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent extends EventObject {
    private List<QFilter> customQFilters = new ArrayList<>();
    private String fieldName;
    private List<QFilter> qfilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public void addCustomQFilter(QFilter arg0) {
        customQFilters.add(arg0);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
