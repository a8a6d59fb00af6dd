// Replacement for the HR platform's NumberGenerater (kd.hr.hbp, a sibling module): numbers made of a prefix, the
// time and a counter, unique even within one millisecond.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class NumberGenerater {
    private static final NumberGenerater INSTANCE = new NumberGenerater();
    private final AtomicInteger counter = new AtomicInteger();

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public String generaterNextNumber(Date now, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now) + String.format("%04d", counter.incrementAndGet() % 10000);
    }
}
