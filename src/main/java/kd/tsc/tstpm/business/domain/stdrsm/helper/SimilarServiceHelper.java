/*
 * Finds resumes that share a phone number or email. querySimilarList checks each requested resume
 * against the rest of tstpm_stdrsm, narrowed by HistoryServiceHelper.candidateFilter(), and
 * returns the ids that have at least one match. querySimilarListEachOther compares the given
 * resumes only with each other, ignoring case, and groups them under the first resume of each
 * group.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 相似简历：与另一份未删除简历（不含历史版本）手机号或邮箱相同
 */
public class SimilarServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");

    private SimilarServiceHelper() {
    }

    /**
     * Runs one existence query per non-blank phone or email of each resume; the result is a set,
     * so a resume matching on both fields appears once.
     */
    public static Set<Long> querySimilarList(List<Long> stdRsmIds) {
        Set<Long> similar = new HashSet<>();
        for (DynamicObject row : STD_RSM_HELPER.query("id,phone,email", new QFilter[] {new QFilter("id", "in", stdRsmIds)})) {
            for (String field : new String[] {"phone", "email"}) {
                String value = row.getString(field);
                // Blank values are skipped so empty fields never match each other; the id "!="
                // filter keeps a resume from matching itself.
                if (value != null && !value.trim().isEmpty() && STD_RSM_HELPER.isExists(new QFilter(field, "=", value)
                    .and(new QFilter("id", "!=", row.getLong("id")))
                    .and(HistoryServiceHelper.candidateFilter()))) {
                    similar.add(row.getLong("id"));
                }
            }
        }
        return similar;
    }

    /**
     * 列表中互为疑似的简历：每组第一份为键，同组其余的为值
     */
    public static Map<Long, List<Long>> querySimilarListEachOther(List<Long> stdRsmIds) {
        // Rows are compared in the order the query returns them, and that order decides which
        // resume becomes a group's key.
        DynamicObject[] stdRsms = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIds, "phone, email");
        Map<Long, List<Long>> similar = new LinkedHashMap<>();
        List<Long> grouped = new ArrayList<>();
        for (int i = 0; i < stdRsms.length; i++) {
            long key = stdRsms[i].getLong("id");
            // A resume already placed in an earlier group never starts its own group.
            if (grouped.contains(key)) {
                continue;
            }
            List<Long> others = new ArrayList<>();
            // Only later rows are compared, and only directly against the key. Example: with A~B
            // by phone and B~C by email but A and C unrelated, the result is A→[B]; B is skipped
            // and C has no later rows, so C appears nowhere.
            for (int j = i + 1; j < stdRsms.length; j++) {
                if (same(stdRsms[i], stdRsms[j], "phone") || same(stdRsms[i], stdRsms[j], "email")) {
                    others.add(stdRsms[j].getLong("id"));
                }
            }
            if (!others.isEmpty()) {
                grouped.addAll(others);
                similar.put(key, others);
            }
        }
        return similar;
    }

    /**
     * Case-insensitive match; a null or empty value on the first record never matches, and a null
     * on the second side compares false.
     */
    private static boolean same(DynamicObject a, DynamicObject b, String field) {
        String value = a.getString(field);
        return value != null && !value.isEmpty() && value.equalsIgnoreCase(b.getString(field));
    }
}
