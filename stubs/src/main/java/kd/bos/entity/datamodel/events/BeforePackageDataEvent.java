// Stand-in for the platform's BeforePackageDataEvent (kd.bos), written from its callers in this module.
package kd.bos.entity.datamodel.events;

import java.util.*;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {
    private DynamicObjectCollection pageData;

    public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
        super(source);
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
