// Stand-in for the platform's FilterContainerInitArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private final FilterContainerInitEvent filterContainerInitEvent;
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();

    public FilterContainerInitArgs(Object source, FilterContainerInitEvent filterContainerInitEvent) {
        super(source);
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public void addFilterColumn(CommonFilterColumn column) {
        commonFilterColumns.add(column);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public CommonFilterColumn getFilterColumn(String fieldName) {
        for (FilterColumn c : commonFilterColumns) {
            if (c instanceof CommonFilterColumn && Objects.equals(c.getFieldName(), fieldName)) {
                return (CommonFilterColumn) c;
            }
        }
        return null;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }
}
