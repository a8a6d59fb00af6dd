/*
 * Lists the page types of the resume head template, each holding the string value sent as
 * page_type.
 */
package kd.tsc.tstpm.common.enums;

/**
 * 简历头部模板的页面类型，作为参数 page_type 传给 tstpm_head_template
 */
public enum MainPageTypeEnum {
    APP_FILE("appfile"), STD_RSM("stdrsm"), PREVIEW_RSM("previewrsm"), UN_ALLOCATE("unallocate"), RSC_APP_FILE("rscappfile"),
    STD_RSCRSM("stdrscrsm");

    private final String type;

    MainPageTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Returns the stored string, not the constant name; for example, STD_RSM gives stdrsm.
     */
    public String getType() {
        return type;
    }
}
