// Stand-in for the platform's CollectionUtils (kd.bos), written from its callers in this module.
package kd.bos.orm.util;

import java.util.*;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
