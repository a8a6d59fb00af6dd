// Replacement for the HR platform's HRDateTimeUtils (kd.hr.hbp, a sibling module): date conversion and format,
// month arithmetic in the machine's time zone.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    public static Date localDateTime2Date(LocalDateTime time) {
        return time == null ? null : Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
