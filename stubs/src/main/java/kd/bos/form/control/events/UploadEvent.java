// Stand-in for the platform's UploadEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class UploadEvent extends EventObject {
    private Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
