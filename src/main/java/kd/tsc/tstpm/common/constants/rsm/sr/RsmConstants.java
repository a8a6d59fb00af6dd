/*
 * Holds fixed field lists, length limits and a simple-to-full field mapping for application
 * resumes. All of these collections are built once at class load and cannot be changed afterwards.
 */
package kd.tsc.tstpm.common.constants.rsm.sr;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应聘简历常量
 */
public class RsmConstants {

    /**
     * 基本信息字段
     */
    public static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "birthday", "partwt", "country", "nativeplace"};

    /**
     * 邮箱最大长度
     */
    public static final int MAX_EMAIL_LENGTH = 50;

    /**
     * 文件名最大长度（中文按 2 计）
     */
    public static final int MAX_FILENAME_LENGTH = 80;

    /**
     * 不记录变更的字段
     */
    public static final Collection<String> NOT_CHECK_FIELD = Collections.unmodifiableList(Arrays.asList(
            "completemodeck", "age", "sage", "propbirthday", "position", "positionid", "workingyears"));

    /**
     * 简易模式字段 → 完整简历字段
     */
    public static final Map<String, String> SIMPLE_RSM_FIELD;

    static {
        // A LinkedHashMap keeps the put order, so callers that iterate the mapping see the simple
        // fields in the order listed below.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("sfullname", "fullname");
        fields.put("sgender", "gender");
        fields.put("sphone", "phone");
        fields.put("semail", "email");
        fields.put("sbirthday", "birthday");
        fields.put("sage", "age");
        // The read-only wrapper makes any put throw UnsupportedOperationException instead of
        // changing the shared mapping.
        SIMPLE_RSM_FIELD = Collections.unmodifiableMap(fields);
    }

    private RsmConstants() {
    }
}
