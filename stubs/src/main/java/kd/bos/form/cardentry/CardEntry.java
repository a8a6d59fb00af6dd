// Stand-in for the platform's CardEntry (kd.bos), written from its callers in this module.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryState;

public class CardEntry extends EntryGrid {

    /** The focused row is the model's current row of this entry. */
    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key));
    }

    public void setChildVisible(Boolean arg0, int arg1, String... arg2) {
    }
}
