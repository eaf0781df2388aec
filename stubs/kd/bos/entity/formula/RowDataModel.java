/* Stand-in for the host platform (see README). */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/** Reads and writes fields from a row: the row's own fields and those of the rows it is nested in. */
public class RowDataModel {

    private final MainEntityType mainEntityType;
    private DynamicObject rowContext;

    public RowDataModel(String entryName, MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String key) {
        DynamicObject holder = findHolder(key);
        return null == holder ? null : holder.get(key);
    }

    public void setValue(String key, Object value) {
        DynamicObject holder = findHolder(key);
        if (null != holder) {
            holder.set(key, value);
        }
    }

    /** The row or parent row of the entity that holds the field; null when the row context has none. */
    private DynamicObject findHolder(String key) {
        DynamicProperty property = findProperty(mainEntityType, key);
        for (DynamicObject row = rowContext; null != property && null != row; row = row.getParent()) {
            if (row.getDataEntityType().getName().equals(property.getParent().getName())) {
                return row;
            }
        }
        return null;
    }

    /** Finds a field among the header, entry and sub-entry fields of the entity. */
    public static DynamicProperty findProperty(MainEntityType mainEntityType, String key) {
        DynamicProperty property = mainEntityType.getProperties().get(key);
        for (EntityType entry : mainEntityType.getAllEntities().values()) {
            if (null == property) {
                property = entry.getProperties().get(key);
            }
        }
        return property;
    }
}
