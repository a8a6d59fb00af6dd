package kd.tsc.tstpm.common.constants.rsm.sr;

/**
 * 应聘简历常量
 */
public class RsmConstants {

    /** 邮箱最大长度 */
    public static final int MAX_EMAIL_LENGTH = 50;

    /** 简历文件名最大长度，非单字节字符按两个计 */
    public static final int MAX_FILENAME_LENGTH = 100;
}
