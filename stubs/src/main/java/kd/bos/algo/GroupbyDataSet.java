// Stand-in for the platform's GroupbyDataSet (kd.bos): GROUP BY over the wrapped query.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] fields;
    private final List<String> aggregates = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    /** Adds a column "count" with the rows of each group. */
    public GroupbyDataSet count() {
        aggregates.add("COUNT(*) AS \"COUNT\"");
        return this;
    }

    public DataSet finish() {
        List<String> cols = new ArrayList<>();
        for (String f : fields) {
            cols.add(DataSet.quote(f));
        }
        List<String> select = new ArrayList<>(cols);
        select.addAll(aggregates);
        return new DataSet("SELECT " + String.join(", ", select) + " FROM (" + source.sql() + ") D GROUP BY "
            + String.join(", ", cols), source.params());
    }
}
