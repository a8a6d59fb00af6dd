// Stand-in for the platform's TextEdit (kd.bos), written from its callers in this module.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class TextEdit extends Control {
    private LocaleString caption;
    private boolean mustInput;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    public String describe() {
        return (caption == null ? "" : "caption " + caption + " ") + (mustInput ? "must input" : "");
    }
}
