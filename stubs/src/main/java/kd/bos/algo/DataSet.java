// Stand-in for the platform's DataSet (kd.bos): a query; filter, groupBy, orderBy and top wrap it again in SQL
// and H2 does the work when the rows are read.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row> {
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private final String sql;
    private final List<Object> params;
    /** Set when this query ends in ORDER BY, so that top keeps that order in the same SELECT. */
    private boolean ordered;

    public DataSet(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public DataSet copy() {
        return new DataSet(sql, new ArrayList<>(params));
    }

    /** expr names its parameters as bare words, bound from the map. */
    public DataSet filter(String expr, Map<String, Object> values) {
        List<Object> all = new ArrayList<>(params);
        StringBuffer where = new StringBuffer();
        Matcher m = WORD.matcher(expr);
        while (m.find()) {
            String w = m.group();
            if (values != null && values.containsKey(w)) {
                all.add(values.get(w));
                m.appendReplacement(where, "?");
            } else {
                m.appendReplacement(where, Matcher.quoteReplacement(quote(w)));
            }
        }
        m.appendTail(where);
        return new DataSet("SELECT * FROM (" + sql + ") D WHERE " + where, all);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public DataSet orderBy(String[] fields) {
        List<String> cols = new ArrayList<>();
        for (String f : fields) {
            String[] parts = f.trim().split("\\s+");
            cols.add(quote(parts[0]) + (parts.length > 1 ? " " + parts[1].toUpperCase() : ""));
        }
        DataSet sorted = new DataSet("SELECT * FROM (" + sql + ") D ORDER BY " + String.join(", ", cols), params);
        sorted.ordered = true;
        return sorted;
    }

    public DataSet top(int n) {
        return new DataSet(ordered ? sql + " LIMIT " + n : "SELECT * FROM (" + sql + ") D LIMIT " + n, params);
    }

    String sql() {
        return sql;
    }

    List<Object> params() {
        return params;
    }

    static String quote(String word) {
        return WORD.matcher(word).matches() && !"and".equalsIgnoreCase(word) && !"or".equalsIgnoreCase(word)
            && !"not".equalsIgnoreCase(word) && !"null".equalsIgnoreCase(word) && !"is".equalsIgnoreCase(word)
            ? '"' + word.toUpperCase() + '"' : word;
    }

    @Override
    public Iterator<Row> iterator() {
        List<String> columns = new ArrayList<>();
        List<Object[]> rows = DB.execute(sql, params, columns);
        List<Row> result = new ArrayList<>();
        for (Object[] r : rows) {
            result.add(new Row(columns, r));
        }
        return result.iterator();
    }

    public void close() {
        // the rows are read whole when iterated: nothing stays open
    }
}
