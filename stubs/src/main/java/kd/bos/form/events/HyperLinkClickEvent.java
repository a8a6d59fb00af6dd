// Stand-in for the platform's HyperLinkClickEvent (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class HyperLinkClickEvent extends EventObject {
    private String fieldName;
    private int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
