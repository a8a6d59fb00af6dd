package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 相似简历：与另一份未删除简历手机号或邮箱相同
 */
public class SimilarServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private SimilarServiceHelper() {
    }

    public static Set<Long> querySimilarList(List<Long> stdRsmIds) {
        Set<Long> similar = new HashSet<>();
        for (DynamicObject row : STD_RSM_HELPER.query("id,phone,email", new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            for (String field : new String[] {"phone", "email"}) {
                String value = row.getString(field);
                if (value != null && !value.trim().isEmpty() && STD_RSM_HELPER.isExists(new QFilter(field, "=", value)
                    .and(new QFilter("id", "!=", row.getLong("id")))
                    .and(new QFilter("datastatus", "!=", ResumeHisDataStatusEnum.DELETED.getStatus())))) {
                    similar.add(row.getLong("id"));
                }
            }
        }
        return similar;
    }
}
