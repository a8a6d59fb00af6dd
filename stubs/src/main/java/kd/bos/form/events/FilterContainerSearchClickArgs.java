// Stand-in for the platform's FilterContainerSearchClickArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class FilterContainerSearchClickArgs extends EventObject {
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Object source, Map<String, Object> filterValues) {
        super(source);
        this.filterValues = filterValues;
    }

    public Object getFilterValue(String key) {
        return filterValues == null ? null : filterValues.get(key);
    }
}
