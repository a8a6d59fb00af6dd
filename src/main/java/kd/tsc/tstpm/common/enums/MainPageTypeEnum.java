package kd.tsc.tstpm.common.enums;

/**
 * 头部卡片所在页面的类型，作为参数 page_type 传给 tstpm_head_template
 */
public enum MainPageTypeEnum {
    APP_FILE("1"), STD_RSM("2"), PREVIEW_RSM("3"), UN_ALLOCATE("4"), RSC_APP_FILE("5"), STD_RSCRSM("6");

    private final String type;

    MainPageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
