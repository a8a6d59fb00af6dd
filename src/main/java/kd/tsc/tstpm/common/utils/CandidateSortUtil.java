/*
 * Sorts experience records newest first by three date fields whose keys the caller names.
 */
package kd.tsc.tstpm.common.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人经历排序
 */
public class CandidateSortUtil {

    private CandidateSortUtil() {
    }

    /**
     * 新的在前：至今（无结束时间）的在最前，再按结束时间、开始时间、创建时间倒序
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] dys, String startKey, String endKey, String createKey) {
        // Records without an end date sort first; the rest follow by end date, then start date,
        // then creation date, each descending with nulls last. For example, ends of null, 2020-06
        // and 2022-01 sort as null, 2022-01, 2020-06.
        Comparator<DynamicObject> order = Comparator.comparing((DynamicObject dy) -> dy.getDate(endKey) == null ? 0 : 1)
                .thenComparing(dy -> dy.getDate(endKey), Comparator.nullsLast(Comparator.<Date>reverseOrder()))
                .thenComparing(dy -> dy.getDate(startKey), Comparator.nullsLast(Comparator.<Date>reverseOrder()))
                .thenComparing(dy -> dy.getDate(createKey), Comparator.nullsLast(Comparator.<Date>reverseOrder()));
        // Returns a new list and leaves the array untouched; the stream sort is stable, so records
        // tied on every key keep their input order.
        return Arrays.stream(dys).sorted(order).collect(Collectors.toList());
    }
}
