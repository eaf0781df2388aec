/*
 * Checks DymUtils against the sales order schema: finding an entry's chain of parent entities,
 * picking the entry that a config's assign fields live in, and reading and writing fields from a
 * bill, an entry row and a sub-entry row.
 */
package kd.mpscmm.msbd.assigncfg.common.utils;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;
import static kd.mpscmm.msbd.assigncfg.example.AssignCfgExample.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DymUtilsTest {

    private static final String SO = "demo_saleorder";

    /**
     * Builds an unsaved config with one assign row per key, labelled "Field " plus the key, and
     * returns the entry that parseEntryNumber finds for those keys.
     */
    private static String entryOf(String... fieldKeys) {
        DynamicObject config = newConfig("C1", TRIGGER_TYPE_OPERATION, "save", "demo_pricelist", SO);
        for (String fieldKey : fieldKeys) {
            addRow(config, ASSIGN_ENTRY, TGT_ASSIGN_FIELD_KEY, fieldKey, TGT_ASSIGN_FIELD, "Field " + fieldKey);
        }
        return DymUtils.parseEntryNumber(SO, config, TGT_ASSIGN_FIELD_KEY, TGT_ASSIGN_FIELD);
    }

    @Test
    public void resolvesWhereFieldsLive() {
        assertEquals(Arrays.asList(SO, "billentry", "deliveryentry"), DymUtils.getEntryStack(SO, "deliveryentry"));
        // An entry the schema lacks gives just the bill.
        assertEquals(Arrays.asList(SO), DymUtils.getEntryStack(SO, "nosuchentry"));
        assertEquals("deliveryentry", entryOf("deliveryqty", "qty"));
        // A header field such as remark leaves the result to the entry fields; header fields alone
        // give an empty string.
        assertEquals("billentry", entryOf("qty", "remark"));
        assertEquals("", entryOf("remark"));
        try {
            entryOf("qty", "nosuchfield");
            fail();
        } catch (KDBizException e) {
            // The error names both the config number and the field's label, each in 【】.
            assertTrue(e.getMessage(), e.getMessage().contains("【C1】") && e.getMessage().contains("【Field nosuchfield】"));
        }
    }

    @Test
    public void readsAndWritesFieldsOfAnyRow() {
        DynamicObject org = newObject("bos_org", "id", 1L);
        // The material's masterid points to another material, id 3; the org has no masterid.
        DynamicObject material = newObject("bd_material", "id", 2L, "masterid", newObject("bd_material", "id", 3L));
        DynamicObject bill = newObject(SO, "org", org);
        DynamicObject row = addRow(bill, "billentry", "material", material, "qty", 4);
        DynamicObject subRow = addRow(row, "deliveryentry");
        MainEntityType type = MetadataServiceHelper.getDataEntityType(SO);
        assertSame(org, DymUtils.getPropValue(type, row, "org"));
        assertEquals(2L, DymUtils.getPropSimpleValue(row, "material"));
        // A sub-entry row reads qty from its parent billentry row.
        assertEquals(4, DymUtils.getPropSimpleValue(subRow, "qty"));
        assertEquals(3L, DymUtils.getMasterId(row, "material"));
        // Without a masterid, getMasterId falls back to the object's own id.
        assertEquals(1L, DymUtils.getMasterId(bill, "org"));

        RowDataModel model = new RowDataModel("billentry", type);
        model.setRowContext(row);
        DymUtils.setPropValue(model, "material", newObject("bd_material", "id", 2L));
        // Setting a reference to the id it already holds keeps the existing object.
        assertSame(material, row.get("material"));
        DymUtils.setPropValue(model, "org", newObject("bos_org", "id", 5L));
        // A header field set through an entry row's model lands on the bill.
        assertEquals(5L, bill.getDynamicObject("org").getPkValue());
        DymUtils.setPropValue(subRow, "deliveryqty", 6);
        assertEquals(6, subRow.get("deliveryqty"));
    }
}
