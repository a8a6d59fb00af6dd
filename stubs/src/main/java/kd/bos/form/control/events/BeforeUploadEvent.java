// Stand-in for the platform's BeforeUploadEvent (kd.bos), written from its callers in this module: may cancel an upload.
package kd.bos.form.control.events;

import java.util.*;

public class BeforeUploadEvent extends EventObject {
    private boolean cancel;

    public BeforeUploadEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
