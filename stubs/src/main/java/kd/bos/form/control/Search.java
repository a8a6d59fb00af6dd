// Stand-in for the platform's Search (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    public void addEnterListener(SearchEnterListener arg0) {
        addListener(arg0);
    }
}
