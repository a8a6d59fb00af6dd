// Stand-in for the platform's Label (kd.bos): keeps its text and shows it to the runner.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadListener;

public class Label extends Control {
    private String text;

    public void addUploadListener(UploadListener arg0) {
        addListener(arg0);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String describe() {
        return text == null ? "" : text;
    }
}
