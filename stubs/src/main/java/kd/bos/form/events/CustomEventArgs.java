// Stand-in for the platform's CustomEventArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class CustomEventArgs extends EventObject {
    private String eventName;

    private String eventArgs;

    public CustomEventArgs(Object source, String eventName) {
        super(source);
        this.eventName = eventName;
    }

    public CustomEventArgs(Object source, String eventName, String eventArgs) {
        this(source, eventName);
        this.eventArgs = eventArgs;
    }

    public String getKey() {
        return ((kd.bos.form.control.Control) getSource()).getKey();
    }

    public String getEventArgs() {
        return eventArgs;
    }

    public String getEventName() {
        return eventName;
    }
}
