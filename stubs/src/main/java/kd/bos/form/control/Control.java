// Stand-in for the platform's Control (kd.bos): a control of a page, with the listeners plugins add to it;
// subclasses record what the page shows in them.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Keeps a listener that a plugin adds (upload, hyperlink, search, tab, F7, ...). */
    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The listeners that plugins added, of any kind. */
    public List<Object> getListeners() {
        return listeners;
    }

    /** What the control shows, for the runner's show; empty when it shows nothing of its own. */
    public String describe() {
        return "";
    }
}
