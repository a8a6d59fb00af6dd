// Replacement for the recruiting base data's DatePeriodEnum (kd.tsc.tsrbd, a sibling module): the periods of the
// home-page cards' combo "dataselect", each counted back from today.
package kd.tsc.tsrbd.common.enums;

import java.time.Period;

public enum DatePeriodEnum {
    TODAY("today", Period.ZERO), PAST_WEEK("past_week", Period.ofWeeks(1)), PAST_MONTH("past_month", Period.ofMonths(1)),
    PAST_THREE_MONTHS("past_three_months", Period.ofMonths(3)), PAST_HALF_YEAR("past_half_year", Period.ofMonths(6)),
    PAST_YEAR("past_year", Period.ofYears(1)), THIS_WEEK("this_week", Period.ofWeeks(1)), THIS_MONTH("this_month", Period.ofMonths(1)),
    PAST_THREE_MONTH("past_three_month", Period.ofMonths(3)), PAST_ONE_YEAR("past_one_year", Period.ofYears(1));

    private final String code;
    private final Period period;

    DatePeriodEnum(String code, Period period) {
        this.code = code;
        this.period = period;
    }

    public String getCode() {
        return code;
    }

    public Period getPeriod() {
        return period;
    }

    /** The period of a code, or null for an unknown one. */
    public static DatePeriodEnum getByCode(String code) {
        for (DatePeriodEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
