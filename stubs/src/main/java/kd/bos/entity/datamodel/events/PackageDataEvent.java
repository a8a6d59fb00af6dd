// Stand-in for the platform's PackageDataEvent (kd.bos), written from its callers in this module.
package kd.bos.entity.datamodel.events;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private DynamicObject rowData;
    private String formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData) {
        super(source);
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public void setFormatValue(String formatValue) {
        this.formatValue = formatValue;
    }

    public String getFormatValue() {
        return formatValue;
    }
}
