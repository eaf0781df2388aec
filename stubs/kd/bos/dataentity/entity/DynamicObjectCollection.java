/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final IDataEntityType itemType;
    private final DynamicObject owner;

    /** A collection that no row owns: adding a row leaves its parent as it was. */
    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(IDataEntityType itemType, DynamicObject owner) {
        this.itemType = itemType;
        this.owner = owner;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (null != owner) {
            row.setParent(owner);
        }
        return super.add(row);
    }

    /** Adds a new empty row of the entry. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
