// Replacement for the recruiting SDK's BizResult (kd.sdk, a sibling module): whether a call succeeded, and why not.
package kd.sdk.tsc.common.vo;

public class BizResult {
    private final Boolean success;
    private final String message;

    public BizResult(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
