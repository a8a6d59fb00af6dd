// Stand-in for the platform's TreeMenu (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.TreeMenuClickListener;

public class TreeMenu extends Control {

    public void addTreeMenuClickListener(TreeMenuClickListener arg0) {
        addListener(arg0);
    }
}
