/*
 * Adjusts the talent list filter bar. It supplies a label column that filters on lableinfo.name,
 * and it rewrites exact-match conditions on name, phone and email as contains matches.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;
import java.util.Map;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.orm.query.QFilter;

/**
 * 人才列表过滤栏
 */
public class TalentListFilterServiceHelper {

    private static final TalentListFilterServiceHelper INSTANCE = new TalentListFilterServiceHelper();

    public static TalentListFilterServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 人才标签列：按标签名过滤
     */
    public CommonFilterColumn addLabelFilterColumn(CommonFilterColumn original) {
        CommonFilterColumn column = new CommonFilterColumn();
        column.setFieldName("lableinfo.name");
        return column;
    }

    /**
     * 名称、手机、邮箱的过滤改为模糊匹配
     */
    public void handlePageFilter(List<QFilter> filters, int index, Map<QFilter, QFilter> replacements, String property) {
        QFilter filter = filters.get(index);
        if (("fullname".equals(property) || "phone".equals(property) || "email".equals(property))
                && "=".equals(filter.getCP()) && filter.getValue() != null) {
            // The caller applies the map; for example, fullname = "abc" becomes fullname like
            // "%abc%". Other properties, other operators and null values are left unchanged.
            replacements.put(filter, new QFilter(property, "like", "%" + filter.getValue() + "%"));
        }
    }
}
