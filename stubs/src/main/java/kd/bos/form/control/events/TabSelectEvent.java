// Stand-in for the platform's TabSelectEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class TabSelectEvent extends EventObject {
    private String tabKey;

    public TabSelectEvent(Object source, String tabKey) {
        super(source);
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
