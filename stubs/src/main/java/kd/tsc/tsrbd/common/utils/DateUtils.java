// Replacement for the recruiting base data's DateUtils (kd.tsc.tsrbd, a sibling module): the first day of a
// period counted back from today.
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDate;

import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

public class DateUtils {
    private DateUtils() {
    }

    public static LocalDate getByPeriod(DatePeriodEnum period) {
        return LocalDate.now().minus(period.getPeriod());
    }
}
