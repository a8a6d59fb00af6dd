// Stand-in for the platform's Axis (kd.bos): records its categories (setCategorys or the "data" property).
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Axis {
    private final String dimension;
    private final String name;
    private final AxisType type;
    private List<String> categorys;
    private final Map<String, Object> props = new LinkedHashMap<>();

    public Axis(String dimension, String name, AxisType type) {
        this.dimension = dimension;
        this.name = name;
        this.type = type;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    /** The categories shown: those set, else the "value" of each entry of the "data" property. */
    public List<String> getCategorys() {
        if (categorys != null || !(props.get("data") instanceof Object[])) {
            return categorys;
        }
        List<String> values = new ArrayList<>();
        for (Object d : (Object[]) props.get("data")) {
            values.add(String.valueOf(d instanceof Map ? ((Map<?, ?>) d).get("value") : d));
        }
        return values;
    }

    @Override
    public String toString() {
        return dimension + " axis " + type + (name == null || name.isEmpty() ? "" : " " + name)
            + (getCategorys() == null ? "" : " " + getCategorys());
    }
}
