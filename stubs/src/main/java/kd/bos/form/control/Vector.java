// Stand-in for the platform's Vector (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.UploadListener;

public class Vector extends Control {

    public void addUploadListener(UploadListener arg0) {
        addListener(arg0);
    }
}
