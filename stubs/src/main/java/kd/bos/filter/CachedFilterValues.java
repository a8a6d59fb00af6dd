// Stand-in for the platform's CachedFilterValues (kd.bos), written from its callers in this module.
package kd.bos.filter;

import kd.bos.entity.filter.FilterKeyValueCollections;

public class CachedFilterValues {

    public FilterKeyValueCollections getOtherFilterValues() {
        return null;
    }
}
