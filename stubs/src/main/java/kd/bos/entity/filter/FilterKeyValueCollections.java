// Stand-in for the platform's FilterKeyValueCollections (kd.bos), written from its callers in this module.
package kd.bos.entity.filter;

import java.util.*;

public class FilterKeyValueCollections implements Iterable<FilterKeyValueCollection> {
    private final List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }

    public Iterator<FilterKeyValueCollection> iterator() {
        return filterValueCollection.iterator();
    }
}
