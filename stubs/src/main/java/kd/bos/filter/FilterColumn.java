// Stand-in for the platform's FilterColumn (kd.bos), written from its callers in this module.
package kd.bos.filter;

public class FilterColumn {
    private String fieldName;
    private Object[] defaultValues;

    public String getFieldName() {
        return fieldName;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
