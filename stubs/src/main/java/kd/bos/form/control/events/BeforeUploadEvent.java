// Stand-in for the platform's BeforeUploadEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class BeforeUploadEvent extends EventObject {

    public BeforeUploadEvent(Object source) {
        super(source);
    }
}
