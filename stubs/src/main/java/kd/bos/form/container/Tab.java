// Stand-in for the platform's Tab (kd.bos), written from its callers in this module.
package kd.bos.form.container;

import java.util.*;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    public void activeTab(String arg0) {
    }

    public void addTabSelectListener(TabSelectListener arg0) {
        addListener(arg0);
    }
}
