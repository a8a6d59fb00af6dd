// Stand-in for the platform's FilterContainer (kd.bos), written from its callers in this module.
package kd.bos.filter;

import java.util.*;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterContainer extends Control {

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener arg0) {
        addListener(arg0);
    }

    private final CachedFilterValues cachedFilterValues = new CachedFilterValues();

    public CachedFilterValues getCachedFilterValues() {
        return cachedFilterValues;
    }
}
