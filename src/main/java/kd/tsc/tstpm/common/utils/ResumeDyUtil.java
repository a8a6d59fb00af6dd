/*
 * Decides whether a resume field value changed by reducing both sides to a comparable form first.
 * Referenced objects become their primary key, dates become milliseconds and other numbers become
 * BigDecimal. Empty strings, BigDecimal zero and empty collections become null.
 */
package kd.tsc.tstpm.common.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 简历数据比较
 */
public class ResumeDyUtil {

    private ResumeDyUtil() {
    }

    /**
     * 值是否变化：null 与 ""、小数 0 相同（页面都显示为空），基础资料比较主键，数值、日期、集合比较内容
     */
    public static boolean isValueChanged(Object newValue, Object oldValue) {
        Object a = normalize(newValue);
        Object b = normalize(oldValue);
        // Two nulls mean unchanged and one null means changed, so an empty string against null
        // reads as no change.
        if (a == null || b == null) {
            return a != b;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            // compareTo ignores scale, so 1.0 against 1.00 counts as unchanged.
            return ((BigDecimal) a).compareTo((BigDecimal) b) != 0;
        }
        if (a instanceof Collection && b instanceof Collection) {
            // Collections of equal size are compared pairwise in iteration order, through the same
            // normalization, and the loop stops at the first difference.
            Object[] ra = ((Collection<?>) a).toArray();
            Object[] rb = ((Collection<?>) b).toArray();
            boolean changed = ra.length != rb.length;
            for (int i = 0; !changed && i < ra.length; i++) {
                changed = isValueChanged(ra[i], rb[i]);
            }
            return changed;
        }
        return !Objects.equals(a, b);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            // Goes through toString, so Integer 5 and Long 5 both become 5 and compare equal.
            return new BigDecimal(value.toString());
        }
        if ("".equals(value) || value instanceof BigDecimal && ((BigDecimal) value).signum() == 0 || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            return null;
        }
        return value;
    }
}
