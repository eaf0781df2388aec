/* Stand-in for the host platform (see README). */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;

/** A row of an entity: a bill, an entry row or a referenced object. Entry rows know their parent row. */
public class DynamicObject {

    private final IDataEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject parent;

    public DynamicObject(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return null == value ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = get(key);
        return null == value ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    /** The rows of an entry, owned by this row; any other key holds a collection that owns nothing. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = (DynamicObjectCollection) values.get(key);
        if (null == rows) {
            IDataEntityType main = dataEntityType;
            while (null != main.getParent()) {
                main = main.getParent();
            }
            IDataEntityType entry = ((MainEntityType) main).getAllEntities().get(key);
            rows = null == entry ? new DynamicObjectCollection() : new DynamicObjectCollection(entry, this);
            values.put(key, rows);
        }
        return rows;
    }

    public Object getPkValue() {
        return get("id");
    }
}
