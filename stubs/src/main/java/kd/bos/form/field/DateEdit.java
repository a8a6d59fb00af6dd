// Stand-in for the platform's DateEdit (kd.bos): a date field whose earliest and latest dates can be limited.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {
    private Date minDate;
    private Date maxDate;

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public String describe() {
        return (minDate == null ? "" : "min " + minDate) + (maxDate == null ? "" : " max " + maxDate);
    }
}
