/* Stand-in for the host platform (see README). */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType implements IDataEntityType {

    private final String name;
    private final IDataEntityType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public EntityType(String name, IDataEntityType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    /** The entity's own fields by key, without those of its entries. */
    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }
}
