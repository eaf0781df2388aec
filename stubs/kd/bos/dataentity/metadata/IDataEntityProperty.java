/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The entity that holds the property. */
    IDataEntityType getParent();
}
