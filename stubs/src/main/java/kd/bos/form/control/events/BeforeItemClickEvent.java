// Stand-in for the platform's BeforeItemClickEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class BeforeItemClickEvent extends EventObject {
    private String itemKey;
    private String operationKey;
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey, String operationKey) {
        super(source);
        this.itemKey = itemKey;
        this.operationKey = operationKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
