// Stand-in for the platform's DateRangeEdit (kd.bos): keeps the latest date that can be picked.
package kd.bos.form.field;

import java.util.*;
import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {
    private Date maxDate;

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public String describe() {
        return maxDate == null ? "" : "max date " + maxDate;
    }
}
