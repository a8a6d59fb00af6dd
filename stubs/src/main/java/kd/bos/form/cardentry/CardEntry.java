// Stand-in for the platform's CardEntry (kd.bos), written from its callers in this module.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryState;

public class CardEntry extends EntryGrid {

    public EntryState getEntryState() {
        return null;
    }

    public void setChildVisible(Boolean arg0, int arg1, String... arg2) {
    }
}
