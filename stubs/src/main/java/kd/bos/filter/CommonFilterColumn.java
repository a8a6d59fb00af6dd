// Stand-in for the platform's CommonFilterColumn (kd.bos), written from its callers in this module.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
    private String defaultValue;
    private java.util.List<kd.bos.form.field.ComboItem> comboItems = new java.util.ArrayList<>();

    public void setComboItems(java.util.List<kd.bos.form.field.ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public java.util.List<kd.bos.form.field.ComboItem> getComboItems() {
        return comboItems;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
