// Stand-in for the platform's ListboxEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class ListboxEvent extends EventObject {
    private String itemId;

    public ListboxEvent(Object source, String itemId) {
        super(source);
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
