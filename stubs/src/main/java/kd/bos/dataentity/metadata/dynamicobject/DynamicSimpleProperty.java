// Stand-in for the platform's DynamicSimpleProperty (kd.bos): a plain value field.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        super(name, type == Long.class ? "long" : type == Integer.class ? "integer" : type == Boolean.class ? "boolean" : "text");
    }
}
