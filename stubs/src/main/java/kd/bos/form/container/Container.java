// Stand-in for the platform's Container (kd.bos), written from its callers in this module.
package kd.bos.form.container;

import java.util.*;
import kd.bos.form.control.Control;

public class Container extends Control {
    private List<Map<String,Object>> controls = new ArrayList<>();
    private List<Control> items = new ArrayList<>();

    public void addControls(List<Map<String,Object>> arg0) {
        controls.addAll(arg0);
    }

    public void deleteControls(String... arg0) {
    }

    /** The controls the metadata's "containers" names for this key (nested containers are containers too). */
    public List<Control> getItems() {
        java.util.List<String> keys = view == null ? null
            : ((kd.bos.mvc.base.AbstractFormView) view).getMeta().getContainerItems(key);
        if (items.isEmpty() && keys != null) {
            keys.forEach(k -> items.add(view.getControl(k)));
        }
        return items;
    }
}
