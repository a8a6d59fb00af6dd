// Stand-in for the platform's FieldTip (kd.bos): a tip shown beside a field.
package kd.bos.form;

public class FieldTip {
    private String fieldKey;
    private Boolean success;
    private String tip;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        return fieldKey + (Boolean.TRUE.equals(success) ? " ok" : " failed") + (tip == null ? "" : ": " + tip);
    }
}
