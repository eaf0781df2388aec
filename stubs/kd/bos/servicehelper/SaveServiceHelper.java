/* Stand-in for the host platform (see README). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class SaveServiceHelper {

    private static long lastId = 100000L;

    /** Keeps the objects, new ones after those saved before, and gives each row without an id a new one. */
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MainEntityType mainType = (MainEntityType) dataEntity.getDataEntityType();
            giveIds(dataEntity, mainType);
            List<DynamicObject> saved = BusinessDataServiceHelper.STORE.computeIfAbsent(mainType.getName(), name -> new ArrayList<>());
            if (!saved.contains(dataEntity)) {
                saved.add(dataEntity);
            }
        }
    }

    private static void giveIds(DynamicObject row, MainEntityType mainType) {
        if (null == row.getPkValue()) {
            row.set("id", ++lastId);
        }
        for (EntityType entry : mainType.getAllEntities().values()) {
            if (entry.getParent() == row.getDataEntityType()) {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(entry.getName())) {
                    giveIds(entryRow, mainType);
                }
            }
        }
    }
}
