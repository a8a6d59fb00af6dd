// Stand-in for the platform's ListRowClickEvent (kd.bos), written from its callers in this module.
package kd.bos.list.events;

import java.util.*;

public class ListRowClickEvent extends EventObject {

    public ListRowClickEvent(Object source) {
        super(source);
    }
}
