// Stand-in for the platform's StringUtils (kd.bos), written from its callers in this module.
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
