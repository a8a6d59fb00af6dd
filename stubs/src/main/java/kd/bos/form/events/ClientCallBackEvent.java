// Stand-in for the platform's ClientCallBackEvent (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;

public class ClientCallBackEvent extends EventObject {
    private String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
