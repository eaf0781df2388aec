/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    /** The entity this one is nested in; null for a main entity. */
    IDataEntityType getParent();
}
