/* Stand-in for the host platform (see README). */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;

/** A condition on a property, with the filters joined to it by and / or. */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Joins the filter as a whole to this one, as it stands, by and. */
    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    /** Joins the filter as a whole to this one, as it stands, by or. */
    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    /** Whether the row satisfies the condition and the filters joined to it, in the order they were joined. */
    public boolean test(DynamicObject row) {
        Object actual = read(row, property);
        boolean result = false;
        for (Object expected : QCP.in.equals(cp) ? (Collection<?>) value : Collections.singletonList(value)) {
            result |= same(actual, expected);
        }
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "or".equals(nest[0]) ? result || next : result && next;
        }
        return result;
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        return Objects.equals(left, right);
    }

    /**
     * Reads a property path from a row: "key" from the row, or else the row it is nested in, whose entity holds
     * the field ("id" is the bill's); "entry.key" from the row of that entry; "ref.key" through a reference. A
     * reference reads as its primary key.
     */
    public static Object read(DynamicObject row, String path) {
        String[] keys = path.split("\\.");
        DynamicObject holder = row;
        while (!holds(holder.getDataEntityType(), keys[0]) && null != holder.getParent()) {
            holder = holder.getParent();
        }
        Object value = holder.getDataEntityType().getName().equals(keys[0]) ? holder : holder.get(keys[0]);
        for (int i = 1; i < keys.length && value instanceof DynamicObject; i++) {
            value = ((DynamicObject) value).get(keys[i]);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean holds(IDataEntityType type, String key) {
        return type.getName().equals(key) || ((EntityType) type).getProperties().containsKey(key);
    }
}
