/* Stand-in for the host platform (see README). */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntryType extends EntityType {

    public EntryType(String name, IDataEntityType parent) {
        super(name, parent);
    }
}
