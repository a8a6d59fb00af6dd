// Stand-in for the platform's Tab (kd.bos), written from its callers in this module.
package kd.bos.form.container;

import java.util.*;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private String activeTab;

    public void activeTab(String arg0) {
        activeTab = arg0;
    }

    public String getActiveTab() {
        return activeTab;
    }

    @Override
    public String describe() {
        return activeTab == null ? super.describe() : "active tab: " + activeTab;
    }

    public void addTabSelectListener(TabSelectListener arg0) {
        addListener(arg0);
    }
}
