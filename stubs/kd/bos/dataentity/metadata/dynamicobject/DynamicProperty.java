/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Holds only its entity here, unlike the platform's property, which also has a name.
 */
public class DynamicProperty {

    private final IDataEntityType parent;

    public DynamicProperty(IDataEntityType parent) {
        this.parent = parent;
    }

    public IDataEntityType getParent() {
        return parent;
    }
}
