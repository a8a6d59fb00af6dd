// Stand-in for the platform's HyperLinkClickArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class HyperLinkClickArgs extends EventObject {
    private String fieldName;
    private HyperLinkClickEvent hyperLinkClickEvent;
    private int rowIndex;
    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName, HyperLinkClickEvent hyperLinkClickEvent, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.hyperLinkClickEvent = hyperLinkClickEvent;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
