package kd.tsc.tstpm.common.enums;

/**
 * 简历头部模板的页面类型
 */
public enum MainPageTypeEnum {
    PREVIEW_RSM("previewrsm"), UN_ALLOCATE("unallocate");

    private final String type;

    MainPageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
