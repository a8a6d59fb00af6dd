// Stand-in for the platform's CachedFilterValues (kd.bos): the values chosen in a filter panel.
package kd.bos.filter;

import kd.bos.entity.filter.FilterKeyValueCollections;

public class CachedFilterValues {

    private final FilterKeyValueCollections otherFilterValues = new FilterKeyValueCollections();

    /** The values chosen in the panel's common filter columns. */
    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }
}
