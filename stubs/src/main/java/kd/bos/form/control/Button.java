// Stand-in for the platform's Button (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;
import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
}
