// Stand-in for the platform's DynamicObjectType (kd.bos): an entity's name and fields.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    /**
     * The defaultValue and dbIgnore arguments are ignored here, unlike the platform, which keeps
     * the given default value.
     */
    public DynamicProperty registerProperty(String name, Class<?> type, Object defaultValue, boolean dbIgnore) {
        if (getProperty(name) != null) {
            return (DynamicProperty) getProperty(name);
        }
        DynamicProperty p = new DynamicSimpleProperty(name, type, defaultValue);
        addProperty(p);
        return p;
    }
}
