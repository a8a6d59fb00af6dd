// Stand-in for the platform's TreeNodeEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class TreeNodeEvent extends EventObject {
    private Object nodeId;

    public TreeNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
