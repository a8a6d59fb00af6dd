// Stand-in for the platform's FilterContainerInitEvent (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;
import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent extends EventObject {
    private List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public FilterContainerInitEvent(Object source) {
        super(source);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
