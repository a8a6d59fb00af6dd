// Stand-in for the platform's EntryState (kd.bos), written from its callers in this module.
package kd.bos.form.control;

public class EntryState {

    public int getFocusRow() {
        return 0;
    }
}
