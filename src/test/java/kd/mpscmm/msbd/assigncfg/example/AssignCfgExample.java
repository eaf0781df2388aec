package kd.mpscmm.msbd.assigncfg.example;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.mpscmm.msbd.assigncfg.business.helper.AssignCfgHelper;

/**
 * Does the host's part: saves a price list and two assign configs, then has them fill a sales order, on a change of
 * its material and on its save operation. The schemas are in src/test/resources.
 */
public class AssignCfgExample {

    public static void main(String[] args) {
        DynamicObject org = save(newObject("bos_org", NUMBER, "ORG1"));
        DynamicObject bolt = save(newObject("bd_material", NUMBER, "BOLT"));
        DynamicObject nut = save(newObject("bd_material", NUMBER, "NUT"));
        DynamicObject screw = save(newObject("bd_material", NUMBER, "SCREW"));

        DynamicObject priceList = newObject("demo_pricelist", NUMBER, "PL-2026", "org", org);
        addRow(priceList, "priceentry", "material", bolt, "price", 99, "status", "A");
        addRow(priceList, "priceentry", "material", bolt, "price", 10, "status", "C");
        addRow(priceList, "priceentry", "material", nut, "price", 2, "status", "C");
        save(priceList);

        // On a change of material: the price of the audited price list row of that material
        DynamicObject byField = newConfig("CFG-01", TRIGGER_TYPE_PROPERTY_CHANGE, "material", "demo_pricelist", "demo_saleorder");
        byField.set(SRC_FILTER_FORMUAL, "status == 'C'");
        addRow(byField, MATCH_ENTRY, TGT_MATCH_FIELD_KEY, "material", SRC_MATCH_FIELD_KEY, "material");
        addRow(byField, ASSIGN_ENTRY, TGT_ASSIGN_FIELD_KEY, "price", SRC_ASSIGN_FIELD_KEY, "price");
        save(byField);
        // On save: the number of the org's price list into the remark
        DynamicObject byOperation = newConfig("CFG-02", TRIGGER_TYPE_OPERATION, "save", "demo_pricelist", "demo_saleorder");
        addRow(byOperation, MATCH_ENTRY, TGT_MATCH_FIELD_KEY, "org", SRC_MATCH_FIELD_KEY, "org");
        addRow(byOperation, ASSIGN_ENTRY, TGT_ASSIGN_FIELD_KEY, "remark", SRC_ASSIGN_FIELD_KEY, NUMBER);
        save(byOperation);

        DynamicObject order = newObject("demo_saleorder", "billno", "SO-001", "org", org);
        for (DynamicObject material : new DynamicObject[] {bolt, nut, screw}) {
            addRow(order, "billentry", "material", material, "qty", 5);
        }
        Map<DynamicObject, Map<String, Object>> values = AssignCfgHelper.triggerByField("demo_saleorder", order, "material");
        for (DynamicObject row : order.getDynamicObjectCollection("billentry")) {
            System.out.println("triggerByField material " + row.getDynamicObject("material").getString(NUMBER) + ": " + values.get(row));
        }
        System.out.println("hasAssignCfg material: " + AssignCfgHelper.hasAssignCfg("demo_saleorder", "material")
                        + ", qty: " + AssignCfgHelper.hasAssignCfg("demo_saleorder", "qty"));
        AssignCfgHelper.triggerByOperation("demo_saleorder", new DynamicObject[] {order}, "save");
        System.out.println("triggerByOperation save: remark = " + order.getString("remark"));
    }

    public static DynamicObject save(DynamicObject dataEntity) {
        SaveServiceHelper.save(new DynamicObject[] {dataEntity});
        return dataEntity;
    }

    /** A new object of the entity with the given key, value pairs. */
    public static DynamicObject newObject(String entityNumber, Object... keyValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entityNumber), keyValues);
    }

    public static DynamicObject addRow(DynamicObject parent, String entryName, Object... keyValues) {
        return fill(parent.getDynamicObjectCollection(entryName).addNew(), keyValues);
    }

    private static DynamicObject fill(DynamicObject dataEntity, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            dataEntity.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dataEntity;
    }

    /** An enabled assign config of the source and target entities for the trigger. */
    public static DynamicObject newConfig(String number, String triggerType, String triggerActionKey, String srcEntity, String tgtEntity) {
        return newObject(ENTITY_NUMBER, NUMBER, number, "name", number, ENABLE, true, TRIGGER_TYPE, triggerType,
                        TGT_TRIGGER_ACTION_KEY, triggerActionKey, SRC_ENTITY, newObject("bos_entityobject", NUMBER, srcEntity),
                        TGT_ENTITY, newObject("bos_entityobject", NUMBER, tgtEntity));
    }
}
