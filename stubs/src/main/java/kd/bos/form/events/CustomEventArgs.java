// Stand-in for the platform's CustomEventArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class CustomEventArgs extends EventObject {
    private String eventName;

    public CustomEventArgs(Object source, String eventName) {
        super(source);
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
