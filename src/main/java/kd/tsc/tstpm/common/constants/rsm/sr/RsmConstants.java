package kd.tsc.tstpm.common.constants.rsm.sr;

import java.util.Collection;

import com.google.common.collect.ImmutableSet;

/**
 * 简历常量
 */
public class RsmConstants {

    /**
     * 个人信息字段
     */
    public static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "birthday", "phone", "email", "partwt"};

    /**
     * 不记录修改日志的字段
     */
    public static final Collection<String> NOT_CHECK_FIELD = ImmutableSet.of("completemodeck", "age", "sage",
            "propbirthday", "position", "workingyears", "photo", "resumestoadd");

    private RsmConstants() {
    }
}
