/*
 * Holds one read-only table that pairs each experience entity of the resume-update page with the
 * resume entity that receives its rows.
 */
package kd.tsc.tstpm.common.constants.rsm.rsmupdate;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * 简历更新常量
 */
public class RsmUpdateConstants {

    /**
     * 简历更新页面的经历实体 → 简历的经历实体
     */
    public static final Map<String, String> RSMUPDATE_RSM = ImmutableMap.<String, String>builder()
            .put("tstpm_srrsmupdateworkrela", "tstpm_srrsmworkrela")
            .put("tstpm_srrsmupdateeduexp", "tstpm_srrsmeduexp")
            .put("tstpm_srrsmupdatelangabl", "tstpm_srrsmlangabl")
            .put("tstpm_srrsmupdateworkexp", "tstpm_srrsmworkexp")
            .put("tstpm_srrsmupdateprjexp", "tstpm_srrsmprjexp")
            .build();

    private RsmUpdateConstants() {
    }
}
