// Replacement for TSCBaseUtils (kd.tsc.tsrbs, a sibling module): null-safe text.
package kd.tsc.tsrbs.common.utils;

public class TSCBaseUtils {

    public static String getString(Object o) {
        return o == null ? "" : o.toString();
    }
}
