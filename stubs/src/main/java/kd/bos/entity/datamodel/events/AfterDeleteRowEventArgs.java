// Stand-in for the platform's AfterDeleteRowEventArgs (kd.bos), written from its callers in this module.
package kd.bos.entity.datamodel.events;

import java.util.*;

public class AfterDeleteRowEventArgs extends EventObject {
    private int[] rowIndexs;

    public AfterDeleteRowEventArgs(Object source, int[] rowIndexs) {
        super(source);
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
