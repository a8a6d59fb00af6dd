// Replacement for the recruiting base data's AiInsightParamEntity (kd.tsc.tsrbd, a sibling module): the
// parameters of the label (tag) panel of a resume.
package kd.tsc.tsrbd.common.entity.label;

import java.io.Serializable;

public class AiInsightParamEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long appRsmId;
    private String targetKey;
    private Long typeId;
    private boolean showMyLabel;
    private boolean canEditLabel;
    private boolean fold;

    public Long getAppRsmId() {
        return appRsmId;
    }

    public void setAppRsmId(Long appRsmId) {
        this.appRsmId = appRsmId;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setShowMyLabel(boolean showMyLabel) {
        this.showMyLabel = showMyLabel;
    }

    public boolean isCanEditLabel() {
        return canEditLabel;
    }

    public void setCanEditLabel(boolean canEditLabel) {
        this.canEditLabel = canEditLabel;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    @Override
    public String toString() {
        return "resume version " + appRsmId + ", type " + typeId + (canEditLabel ? ", editable" : ", read-only")
            + (showMyLabel ? ", my labels" : "") + (fold ? ", folded" : "");
    }
}
