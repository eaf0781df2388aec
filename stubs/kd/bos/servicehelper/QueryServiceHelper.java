/* Stand-in for the host platform (see README). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Plain rows of the select fields ("id" is the bill's id, "entry.id" the entry row's) for the saved rows that
     * satisfy the filters, in saved order: the rows of the entry that a select field names, else the bills.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(entityName);
        String[] fields = selectFields.split(",");
        EntityType rowType = mainType;
        for (String field : fields) {
            rowType = mainType.getAllEntities().getOrDefault(field.split("\\.")[0], rowType);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : rowsOf(entityName, rowType)) {
            if (BusinessDataServiceHelper.matches(filters, row)) {
                DynamicObject plainRow = new DynamicObject(null);
                for (String field : fields) {
                    plainRow.set(field, QFilter.read(row, field));
                }
                result.add(plainRow);
            }
        }
        return result;
    }

    private static List<DynamicObject> rowsOf(String entityName, IDataEntityType type) {
        if (null == type.getParent()) {
            return BusinessDataServiceHelper.STORE.getOrDefault(entityName, Collections.emptyList());
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject parent : rowsOf(entityName, type.getParent())) {
            rows.addAll(parent.getDynamicObjectCollection(type.getName()));
        }
        return rows;
    }
}
