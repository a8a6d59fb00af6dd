// Stand-in for the platform's ItemClickEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class ItemClickEvent extends EventObject {
    private String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
