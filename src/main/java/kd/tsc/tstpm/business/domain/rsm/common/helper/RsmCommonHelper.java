package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;

/**
 * 简历公共帮助类
 */
public class RsmCommonHelper {

    private RsmCommonHelper() {
    }

    /**
     * 简历已存的经历（rsmId 为 0 时没有）并上缓存中的经历（同id时以缓存为准），按开始日期、修改时间倒序
     */
    public static List<DynamicObject> getAllExpSortList(Long rsmId, List<DynamicObject> cacheRows, String entity) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        if (rsmId != null && rsmId != 0L) {
            for (DynamicObject row : new HRBaseServiceHelper(entity).query("*", new QFilter[] {new QFilter("rsm", "=", rsmId)})) {
                rows.put(row.getPkValue(), row);
            }
        }
        if (cacheRows != null) {
            for (DynamicObject row : cacheRows) {
                rows.put(row.getPkValue(), row);
            }
        }
        List<DynamicObject> sorted = new ArrayList<>(rows.values());
        Comparator<Date> newestFirst = Comparator.nullsLast(Comparator.reverseOrder());
        sorted.sort(Comparator.comparing((DynamicObject row) -> date(row, "startdate"), newestFirst)
                .thenComparing(row -> date(row, "modifytime"), newestFirst));
        return sorted;
    }

    private static Date date(DynamicObject row, String field) {
        return row.containsProperty(field) ? row.getDate(field) : null;
    }
}
