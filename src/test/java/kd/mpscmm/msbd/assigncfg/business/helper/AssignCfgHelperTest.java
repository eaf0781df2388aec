/*
 * Runs AssignCfgHelper end to end against saved data. A class-level setup saves orgs, material
 * groups, materials and two price lists; each test then saves its own configs and builds sales
 * orders in memory. Configs saved by one test stay saved for later ones, so each test uses its own
 * trigger key to keep the other tests' configs out of its lookups.
 */
package kd.mpscmm.msbd.assigncfg.business.helper;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;
import static kd.mpscmm.msbd.assigncfg.example.AssignCfgExample.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class AssignCfgHelperTest {

    private static final String SO = "demo_saleorder";
    /**
     * Saved once by saveSourceRows and shared by every test.
     */
    private static DynamicObject orgX, orgY, m1, m2, m3, m4;

    @BeforeClass
    public static void saveSourceRows() {
        orgX = save(newObject("bos_org"));
        orgY = save(newObject("bos_org"));
        // m4 gets no group, so in the bracket test a group match on m4 finds nothing.
        DynamicObject g1 = save(newObject("bd_materialgroup")), g2 = save(newObject("bd_materialgroup"));
        m1 = save(newObject("bd_material", "group", g1));
        m2 = save(newObject("bd_material", "group", g2));
        m3 = save(newObject("bd_material", "group", g1));
        m4 = save(newObject("bd_material"));
        // Row order matters: for m1, list1 has a status A row at 99 before a status C row at 10,
        // and list2, saved later, has m1 at 30 and m2 at 40.
        DynamicObject list1 = newObject("demo_pricelist", "org", orgX), list2 = newObject("demo_pricelist", "org", orgY);
        addRow(list1, "priceentry", "material", m1, "materialgroup", g1, "price", 99, "status", "A");
        addRow(list1, "priceentry", "material", m1, "materialgroup", g1, "price", 10, "status", "C");
        addRow(list1, "priceentry", "material", m2, "materialgroup", g2, "price", 20, "status", "C");
        addRow(list2, "priceentry", "material", m1, "materialgroup", g1, "price", 30, "status", "C");
        addRow(list2, "priceentry", "material", m2, "materialgroup", g2, "price", 40, "status", "C");
        save(list1);
        save(list2);
    }

    /** A price config matching the material, saved for the trigger. */
    private static DynamicObject savePriceConfig(String number, String triggerType, String key, String srcFormula) {
        // Matches by material only, not by org, so rows of both price lists are candidates.
        DynamicObject config = newConfig(number, triggerType, key, "demo_pricelist", SO);
        config.set(SRC_FILTER_FORMUAL, srcFormula);
        addRow(config, MATCH_ENTRY, TGT_MATCH_FIELD_KEY, "material", SRC_MATCH_FIELD_KEY, "material");
        addRow(config, ASSIGN_ENTRY, TGT_ASSIGN_FIELD_KEY, "price", SRC_ASSIGN_FIELD_KEY, "price");
        return save(config);
    }

    /**
     * Arguments alternate material and quantity, one entry row per pair; the order is never saved.
     */
    private static DynamicObject order(DynamicObject org, Object... materialQtys) {
        DynamicObject order = newObject(SO, "org", org);
        for (int i = 0; i < materialQtys.length; i += 2) {
            addRow(order, "billentry", "material", materialQtys[i], "qty", materialQtys[i + 1]);
        }
        return order;
    }

    private static List<DynamicObject> rows(DynamicObject order) {
        return order.getDynamicObjectCollection("billentry");
    }

    @Test
    public void triggerByFieldTakesFirstSourceRowPassingFormulas() {
        DynamicObject config = savePriceConfig("M", TRIGGER_TYPE_PROPERTY_CHANGE, "material", "status == 'C'");
        config.set(TGT_FILTER_FORMUAL, "qty > 0");
        // Saved again so that the target formula, set after the first save, is stored too.
        save(config);
        // The first m1 row skips the status A row and gets 10 from list1, which was saved before
        // list2. m2 gets 20. m3 has no price row, and the last m1 row fails qty > 0, so two rows
        // get values.
        DynamicObject order = order(orgX, m1, 1, m2, 1, m3, 1, m1, 0);
        Map<DynamicObject, Map<String, Object>> values = AssignCfgHelper.triggerByField(SO, order, "material");
        assertEquals(2, values.size());
        assertEquals(10, values.get(rows(order).get(0)).get("price"));
        assertEquals(20, values.get(rows(order).get(1)).get("price"));
        // triggerByField returns the values per row and leaves the row itself unchanged.
        assertNull(rows(order).get(0).get("price"));
    }

    @Test
    public void triggerByFieldMatchesBracketsAndGroups() {
        // (material = material or materialgroup = material.group) and org = org
        DynamicObject config = newConfig("Q", TRIGGER_TYPE_PROPERTY_CHANGE, "qty", "demo_pricelist", SO);
        addRow(config, MATCH_ENTRY, LEFT_BRACKET, "(", TGT_MATCH_FIELD_KEY, "material", SRC_MATCH_FIELD_KEY, "material", LOGIC, "or");
        addRow(config, MATCH_ENTRY, TGT_MATCH_FIELD_KEY, "material", SRC_MATCH_FIELD_KEY, "materialgroup", MATCH_TYPE,
                        MATCH_TYPE_GROUP, MATCH_GROUP, "group", RIGHT_BRACKET, ")", LOGIC, "and");
        addRow(config, MATCH_ENTRY, TGT_MATCH_FIELD_KEY, "org", SRC_MATCH_FIELD_KEY, "org");
        addRow(config, ASSIGN_ENTRY, TGT_ASSIGN_FIELD_KEY, "price", SRC_ASSIGN_FIELD_KEY, "price");
        save(config);
        // Only list2 belongs to orgY. m1 and m2 match by material (30, 40), m3 matches m1's row
        // through group g1 (30), and m4, with no price row and no group, gets nothing.
        DynamicObject order = order(orgY, m1, 1, m2, 1, m3, 1, m4, 1);
        Map<DynamicObject, Map<String, Object>> values = AssignCfgHelper.triggerByField(SO, order, "qty");
        assertEquals(3, values.size());
        assertEquals(30, values.get(rows(order).get(0)).get("price"));
        assertEquals(40, values.get(rows(order).get(1)).get("price"));
        assertEquals(30, values.get(rows(order).get(2)).get("price"));
    }

    @Test
    public void triggerByOperationWritesEveryRowOfEachBill() {
        savePriceConfig("A", TRIGGER_TYPE_OPERATION, "audit", "status == 'C'");
        // With no org match row and no apply org, both orders take the first status C row in saved
        // order, which is list1's, whatever their own org.
        DynamicObject first = order(orgX, m1, 1, m2, 1), second = order(orgY, m2, 1, m1, 1);
        AssignCfgHelper.triggerByOperation(SO, new DynamicObject[] {first, second}, "audit");
        assertEquals(Arrays.asList(10, 20, 20, 10), Arrays.asList(rows(first).get(0).get("price"),
                        rows(first).get(1).get("price"), rows(second).get(0).get("price"), rows(second).get(1).get("price")));
    }

    @Test
    public void loadAssignCfgSeesSavedEnabledConfigsOfTheTrigger() {
        DynamicObject order = order(orgX);
        assertFalse(AssignCfgHelper.hasAssignCfg(SO, "remark"));
        DynamicObject second = savePriceConfig("R2", TRIGGER_TYPE_PROPERTY_CHANGE, "remark", null);
        // R2 is saved before R1, yet R1 comes first because configs are ordered by number.
        savePriceConfig("R1", TRIGGER_TYPE_PROPERTY_CHANGE, "remark", null);
        savePriceConfig("B", TRIGGER_TYPE_OPERATION, "billno", null);
        assertTrue(AssignCfgHelper.hasAssignCfg(SO, "remark"));
        List<DynamicObject> configs = AssignCfgHelper.loadAssignCfg(SO, order, "remark", TRIGGER_TYPE_PROPERTY_CHANGE);
        assertEquals(Arrays.asList("R1", "R2"), Arrays.asList(configs.get(0).getString(NUMBER), configs.get(1).getString(NUMBER)));
        // hasAssignCfg looks only at field triggers, so the operation config B, keyed billno, is
        // not seen there.
        assertFalse(AssignCfgHelper.hasAssignCfg(SO, "billno"));
        assertEquals(1, AssignCfgHelper.loadAssignCfg(SO, order, "billno", TRIGGER_TYPE_OPERATION).size());
        assertTrue(AssignCfgHelper.loadAssignCfg("demo_pricelist", order, "remark", TRIGGER_TYPE_PROPERTY_CHANGE).isEmpty());
        // Disabling a saved config takes effect on the next load; nothing is cached.
        second.set(ENABLE, false);
        save(second);
        assertEquals(1, AssignCfgHelper.loadAssignCfg(SO, order, "remark", TRIGGER_TYPE_PROPERTY_CHANGE).size());
    }

    @Test
    public void loadAssignCfgKeepsConfigsOfTheBillsOrg() {
        DynamicObject forX = newConfig("O1", TRIGGER_TYPE_PROPERTY_CHANGE, "org", "demo_pricelist", SO);
        // O1 applies only to orgX; O2 names no org and so applies to every bill.
        forX.getDynamicObjectCollection(APPLY_ORG).add(orgX);
        save(forX);
        save(newConfig("O2", TRIGGER_TYPE_PROPERTY_CHANGE, "org", "demo_pricelist", SO));
        assertEquals(2, AssignCfgHelper.loadAssignCfg(SO, order(orgX), "org", TRIGGER_TYPE_PROPERTY_CHANGE).size());
        assertEquals(1, AssignCfgHelper.loadAssignCfg(SO, order(orgY), "org", TRIGGER_TYPE_PROPERTY_CHANGE).size());
    }
}
