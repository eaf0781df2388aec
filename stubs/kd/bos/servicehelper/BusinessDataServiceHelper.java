/* Stand-in for the host platform (see README). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Creates and loads objects; what SaveServiceHelper saved is kept in memory, in saved order, by entity. */
public class BusinessDataServiceHelper {

    static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    /** The saved objects that satisfy every filter, whole (the select properties are not read), sorted by orderBy. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> loaded = new ArrayList<>();
        for (DynamicObject dataEntity : STORE.getOrDefault(entityName, Collections.emptyList())) {
            if (matches(filters, dataEntity)) {
                loaded.add(dataEntity);
            }
        }
        if (null != orderBy) {
            loaded.sort(Comparator.comparing(dataEntity -> String.valueOf(dataEntity.get(orderBy))));
        }
        return loaded.toArray(new DynamicObject[0]);
    }

    static boolean matches(QFilter[] filters, DynamicObject row) {
        for (QFilter filter : null == filters ? new QFilter[0] : filters) {
            if (null != filter && !filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
