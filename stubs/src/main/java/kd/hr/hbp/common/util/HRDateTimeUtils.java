// Replacement for the HR platform's HRDateTimeUtils (kd.hr.hbp, a sibling module): date conversion and format.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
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
}
