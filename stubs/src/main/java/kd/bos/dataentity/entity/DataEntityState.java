// Stand-in for the platform's DataEntityState (kd.bos): which fields of a record changed.
package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

public class DataEntityState {
    private final Set<Integer> changed = new HashSet<>();

    public void setBizChanged(int ordinal, boolean value) {
        if (value) {
            changed.add(ordinal);
        } else {
            changed.remove(ordinal);
        }
    }

    public boolean isBizChanged(int ordinal) {
        return changed.contains(ordinal);
    }
}
