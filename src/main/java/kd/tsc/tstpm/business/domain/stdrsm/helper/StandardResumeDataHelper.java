package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的合并关系：被合并的简历以 mid 指向主简历
 */
public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private StandardResumeDataHelper() {
    }

    /**
     * 合并到这些简历的其他简历ID
     */
    public static List<Long> getMergeStdIds(List<Long> stdIds) {
        QFilter filter = new QFilter("mid", "in", stdIds).and("id", "not in", stdIds);
        List<Long> mergeIds = new ArrayList<>();
        for (DynamicObject stdRsm : STD_RSM_HELPER.query("id", filter.toArray())) {
            mergeIds.add(stdRsm.getLong("id"));
        }
        return mergeIds;
    }
}
