// Stand-in for the platform's BasedataEdit (kd.bos), written from its callers in this module.
package kd.bos.form.field;

import java.util.*;
import java.util.function.Consumer;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;

public class BasedataEdit extends Control {
    private List<Consumer<BeforeF7ViewDetailEvent>> beforeF7ViewDetailListeners = new ArrayList<>();
    private boolean mustInput;

    public void addBeforeF7SelectListener(BeforeF7SelectListener arg0) {
        addListener(arg0);
    }

    public void addBeforeF7ViewDetailListener(Consumer<BeforeF7ViewDetailEvent> arg0) {
        addListener(arg0);
    }

    public String getFieldKey() {
        return key;
    }

    /**
     * Only stored here; the platform marks the field required on the page.
     */
    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
