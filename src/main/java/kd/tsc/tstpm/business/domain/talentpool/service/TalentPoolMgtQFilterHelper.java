package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 人才库过滤条件
 */
public class TalentPoolMgtQFilterHelper {

    private TalentPoolMgtQFilterHelper() {
    }

    public static QFilter getQFilter(List<Long> values, String field) {
        return new QFilter(field, "in", values);
    }
}
