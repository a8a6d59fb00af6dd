// Stand-in for the platform's FilterKeyValueCollection (kd.bos), written from its callers in this module.
package kd.bos.entity.filter;

import java.util.*;

public class FilterKeyValueCollection {
    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }
}
