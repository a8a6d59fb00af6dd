// Stand-in for the platform's DateRangeEdit (kd.bos), written from its callers in this module.
package kd.bos.form.field;

import java.util.*;
import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {
    private Date maxDate;

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
