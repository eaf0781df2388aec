/* Stand-in for the host platform (see README). */
package kd.bos.entity;

/** An entry whose parent is an entry. */
public class SubEntryType extends EntryType {

    public SubEntryType(String name, EntryType parent) {
        super(name, parent);
    }
}
