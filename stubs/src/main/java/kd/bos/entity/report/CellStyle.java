// Stand-in for the platform's CellStyle (kd.bos), written from its callers in this module.
package kd.bos.entity.report;

public class CellStyle {
    private String fieldKey;
    private String foreColor;
    private int row;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public int getRow() {
        return row;
    }
}
