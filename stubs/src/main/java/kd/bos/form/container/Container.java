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

    public List<Control> getItems() {
        return items;
    }
}
