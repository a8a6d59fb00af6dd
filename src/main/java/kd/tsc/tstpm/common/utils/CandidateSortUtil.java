package kd.tsc.tstpm.common.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人经历排序
 */
public class CandidateSortUtil {

    private CandidateSortUtil() {
    }

    /**
     * 最近的经历在前：开始时间倒序，再按结束时间（至今在前）、创建时间倒序
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] rows, String startField, String endField, String createField) {
        List<DynamicObject> list = new ArrayList<>();
        if (rows == null) {
            return list;
        }
        for (DynamicObject row : rows) {
            list.add(row);
        }
        Comparator<DynamicObject> byStart = Comparator.comparing(row -> time(row.getDate(startField), 0L));
        Comparator<DynamicObject> byEnd = Comparator.comparing(row -> time(row.getDate(endField), Long.MAX_VALUE));
        Comparator<DynamicObject> byCreate = Comparator.comparing(row -> time(row.getDate(createField), 0L));
        list.sort(byStart.thenComparing(byEnd).thenComparing(byCreate).reversed());
        return list;
    }

    private static Long time(Date date, long ifNull) {
        return date == null ? ifNull : date.getTime();
    }
}
