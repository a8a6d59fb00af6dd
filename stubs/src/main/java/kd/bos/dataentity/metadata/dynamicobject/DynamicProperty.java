// Stand-in for the platform's DynamicProperty (kd.bos): a field with its metadata type
// (text, long, integer, decimal, boolean, date, combo, basedata:<entity>, mulbasedata:<entity>, entry).
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String fieldType = "text";
    private int ordinal;
    private DynamicObjectType itemType;
    private String column;
    private String caption;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption != null ? caption : name);
    }

    /** The caption that metadata "captions" gives this field (its display name; else the field's key). */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The column that metadata "columns" names for this field, else null (the default column). */
    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getFieldType() {
        return fieldType;
    }

    /** The referenced entity of a basedata field, else null. */
    public String getRefEntity() {
        int c = fieldType.indexOf(':');
        return c < 0 ? null : fieldType.substring(c + 1);
    }

    public boolean isBasedata() {
        return fieldType.startsWith("basedata:");
    }

    public boolean isMulBasedata() {
        return fieldType.startsWith("mulbasedata:");
    }

    public boolean isEntry() {
        return "entry".equals(fieldType);
    }

    /** The row type of an entry, or the link row type of a multi-select basedata field. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public Object defaultValue() {
        switch (fieldType) {
            case "text":
            case "combo":
                return "";
            case "long":
                return 0L;
            case "integer":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** Converts a value that comes from a runner, a cache or the database to this field's Java type. */
    public Object convert(Object v) {
        if (v == null) {
            // a null decimal stays null (empty); other types take their default
            return "decimal".equals(fieldType) ? null : defaultValue();
        }
        switch (fieldType) {
            case "text":
            case "combo":
                return v.toString();
            case "long":
                return v instanceof Number ? ((Number) v).longValue() : "".equals(v) ? 0L : Long.parseLong(v.toString().trim());
            case "integer":
                return v instanceof Number ? ((Number) v).intValue() : "".equals(v) ? 0 : Integer.parseInt(v.toString().trim());
            case "decimal":
                return v instanceof BigDecimal ? v : "".equals(v) ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "date":
                if (v instanceof Timestamp) {
                    // as the platform's data layer does, a stored date comes back as a Timestamp
                    return v;
                }
                if (v instanceof java.sql.Date) {
                    return new Date(((java.sql.Date) v).getTime());
                }
                return v instanceof Date ? v : "".equals(v) ? null : parseDate(v.toString().trim());
            default:
                return v;
        }
    }

    private static Date parseDate(String s) {
        try {
            return new java.text.SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }
}
