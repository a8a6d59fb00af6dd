// Stand-in for the platform's CommonFilterColumn (kd.bos), written from its callers in this module.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
    private String defaultValue;

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
