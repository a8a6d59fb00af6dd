// Stand-in for the platform's QFilter (kd.bos): a condition on an entity's property path, turned
// into SQL with its values bound as parameters by the data stand-in (kd.bos.orm.ORM).
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[] {"AND", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[] {"OR", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Resolves a property path to a column expression. */
    public interface ColumnResolver {
        String column(String property);
    }

    /** The SQL of this filter and its nested ones; values go to params. */
    public String toSql(ColumnResolver resolver, List<Object> params) {
        StringBuilder sb = new StringBuilder("(").append(ownSql(resolver, params)).append(')');
        for (Object[] nest : nests) {
            sb.insert(0, "(").append(' ').append(nest[0]).append(' ')
                .append(((QFilter) nest[1]).toSql(resolver, params)).append(')');
        }
        return sb.toString();
    }

    private String ownSql(ColumnResolver resolver, List<Object> params) {
        if ("1".equals(property)) {
            params.add(value);
            return "1 = ?";
        }
        String col = resolver.column(property);
        if ("in".equals(cp) || "not in".equals(cp)) {
            Collection<?> values = values(value);
            if (values.isEmpty()) {
                return "in".equals(cp) ? "1 = 0" : "1 = 1";
            }
            for (Object v : values) {
                params.add(bind(v));
            }
            return col + ("in".equals(cp) ? " IN (" : " NOT IN (") + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null && ("=".equals(cp) || "is null".equals(cp))) {
            return col + " IS NULL";
        }
        if (value == null && ("!=".equals(cp) || "<>".equals(cp) || "is not null".equals(cp))) {
            return col + " IS NOT NULL";
        }
        Object bound = bind(value);
        if (("=".equals(cp) || "!=".equals(cp) || "<>".equals(cp)) && bound instanceof String && ((String) bound).isBlank()) {
            // the platform keeps an empty text as one space: a blank value matches '', ' ' and null alike
            return "COALESCE(TRIM(" + col + "), '')" + ("=".equals(cp) ? " = ''" : " <> ''");
        }
        params.add(bound);
        String op = "!=".equals(cp) ? "<>" : "like".equals(cp) ? "LIKE" : "not like".equals(cp) ? "NOT LIKE" : cp;
        return col + " " + op + " ?";
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    private static Object bind(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        if (v instanceof kd.bos.dataentity.entity.DynamicObject) {
            return ((kd.bos.dataentity.entity.DynamicObject) v).getPkValue();
        }
        return v;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " nested");
    }
}
