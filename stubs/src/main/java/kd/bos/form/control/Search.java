// Stand-in for the platform's Search (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener arg0) {
        enterListeners.add(arg0);
    }
}
