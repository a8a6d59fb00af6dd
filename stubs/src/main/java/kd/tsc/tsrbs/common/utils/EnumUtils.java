// Replacement for EnumUtils (kd.tsc.tsrbs, a sibling module): the name of the enum constant with a code.
package kd.tsc.tsrbs.common.utils;

import java.lang.reflect.Method;

public class EnumUtils {

    /** The getName() of the constant whose getCode() equals code, or "" when there is none. */
    public static String getValueByCode(Object code, Class<? extends Enum<?>> enumClass) {
        try {
            Method getCode = enumClass.getMethod("getCode");
            Method getName = enumClass.getMethod("getName");
            for (Enum<?> constant : enumClass.getEnumConstants()) {
                if (String.valueOf(getCode.invoke(constant)).equals(String.valueOf(code))) {
                    return String.valueOf(getName.invoke(constant));
                }
            }
            return "";
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(enumClass + " has no code and name", e);
        }
    }
}
