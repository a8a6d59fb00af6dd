// Stand-in for the platform's ChatEvent (kd.bos), written from its callers in this module.
package kd.bos.list.events;

import java.util.*;

public class ChatEvent extends EventObject {
    private boolean cancel;

    public ChatEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
