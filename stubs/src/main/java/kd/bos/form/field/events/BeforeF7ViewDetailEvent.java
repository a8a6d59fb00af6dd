// Stand-in for the platform's BeforeF7ViewDetailEvent (kd.bos), written from its callers in this module.
package kd.bos.form.field.events;

import java.util.*;

public class BeforeF7ViewDetailEvent extends EventObject {
    private Object pkId;
    private boolean cancel;

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
