// Stand-in for the platform's Listbox (kd.bos): keeps its items and describes them for the runner.
package kd.bos.ext.form.control;

import java.util.*;
import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;

public class Listbox extends Control {
    private List<ListboxItem> items = new ArrayList<>();

    public void addItems(List<ListboxItem> arg0) {
        items.addAll(arg0);
    }

    public void addListboxClickListener(ListboxClickListener arg0) {
        addListener(arg0);
    }

    @Override
    public String describe() {
        return items.isEmpty() ? "" : "items " + items;
    }
}
