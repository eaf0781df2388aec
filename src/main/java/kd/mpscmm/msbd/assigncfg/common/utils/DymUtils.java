/*
 * Reads and writes field values on rows of any level of a bill (header, entry or sub-entry)
 * through RowDataModel, which is built with the row as context and with its main entity type taken
 * from the row's own metadata. getEntryStack and parseEntryNumber work on metadata only: the first
 * lists entity names from the root down to an entry, and the second finds which entry level an
 * assignment configuration's fields belong to. The getters return null or plain keys instead of
 * failing, and the RowDataModel setter skips writes that would not change a reference.
 */
package kd.mpscmm.msbd.assigncfg.common.utils;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.ASSIGN_ENTRY;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class DymUtils {

    /**
     * Returns the chain of entity names from the main entity down to the given entry.
     */
    public static List<String> getEntryStack(String parentEntityId, String entryEntityId) {
        List<String> entryStack = new ArrayList<>(4);
        // A blank entry id means the header, so the stack holds only the parent entity.
        if (StringUtils.isBlank(entryEntityId)) {
            entryStack.add(parentEntityId);
            return entryStack;
        }
        MainEntityType parentType = MetadataServiceHelper.getDataEntityType(parentEntityId);
        Map<String, EntityType> entityTypeMap = parentType.getAllEntities();
        IDataEntityType entryType = entityTypeMap.get(entryEntityId);
        // An entry name unknown to the parent's metadata falls back to the same single-element
        // header stack.
        if (null == entryType) {
            entryStack.add(parentEntityId);
            return entryStack;
        }
        // Each step inserts at the front while climbing parents, so the result is root first; a
        // sub-entry "s" under entry "e" of bill "b" gives [b, e, s].
        while (null != entryType) {
            entryStack.add(0, entryType.getName());
            entryType = entryType.getParent();
        }
        return entryStack;
    }

    /**
     * Checks assignment rows in order and returns the first sub-entry name met, at which point
     * later rows are not examined. Otherwise it returns the last entry name seen, or "" when every
     * field is on the header; for example, fields on header, entry A, then header give "A".
     */
    public static String parseEntryNumber(String entityNumber, DynamicObject assignCfg, String assignFieldKey,
                    String assignFieldName) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicObjectCollection assignEntries = assignCfg.getDynamicObjectCollection(ASSIGN_ENTRY);
        String entryType = "";
        for (DynamicObject assignEntry : assignEntries) {
            String fieldKey = assignEntry.getString(assignFieldKey);
            DynamicProperty property = RowDataModel.findProperty(mainEntityType, fieldKey);
            // A configured field key with no matching property in the entity aborts with an error
            // naming the configuration and the field's display name.
            if (null == property) {
                String cfgName = assignCfg.getString("name");
                String fieldName = assignEntry.getString(assignFieldName);
                throw new KDBizException(
                                ResManager.loadKDString("单据字段自动取值配置【{0}】：赋值配置【{1}】字段不存在。", "DymUtils_0",
                                                "mpscmm-msbd-assigncfg", new Object[] {cfgName, fieldName}));
            }
            IDataEntityType parent = property.getParent();
            if (parent instanceof SubEntryType) {
                return parent.getName();
            }
            if (parent instanceof EntryType) {
                entryType = parent.getName();
            }
        }
        return entryType;
    }

    /**
     * Returns null for a null row or for a property name the main entity does not define.
     */
    public static Object getPropValue(MainEntityType mainEntityType, DynamicObject entryEntity, String propName) {
        if (null == entryEntity) {
            return null;
        }
        if (null == RowDataModel.findProperty(mainEntityType, propName)) {
            return null;
        }
        IDataEntityType entryType = entryEntity.getDataEntityType();
        // A main-entity row is read with its own type; an entry row is read against the given main
        // type, so the row must belong to that entity.
        MainEntityType meta = (entryType instanceof MainEntityType) ? (MainEntityType) entryType : mainEntityType;
        RowDataModel rowDataModel = new RowDataModel(entryType.getName(), meta);
        rowDataModel.setRowContext(entryEntity);
        return rowDataModel.getValue(propName);
    }
    
    /**
     * A null model, a blank name or an unknown property yields null instead of an error.
     */
    public static Object getPropValue(RowDataModel rowDataModel, String propName) {
        if (null == rowDataModel || StringUtils.isBlank(propName)) {
            return null;
        }
        if (null == RowDataModel.findProperty(rowDataModel.getMainEntityType(), propName)) {
            return null;
        }
        return rowDataModel.getValue(propName);
    }

    /**
     * Resolves the main entity from the row's level and reduces reference values to their primary
     * key; rows of any other type are read directly by property name.
     */
    public static Object getPropSimpleValue(DynamicObject entryEntity, String propName) {
        IDataEntityType entryType = entryEntity.getDataEntityType();
        MainEntityType mainEntityType;
        // Sub-entry is tested before entry so that a sub-entry row resolves its main entity two
        // levels up.
        if (entryType instanceof SubEntryType) {
            mainEntityType = (MainEntityType) entryType.getParent().getParent();
        } else if (entryType instanceof EntryType) {
            mainEntityType = (MainEntityType) entryType.getParent();
        } else if (entryType instanceof MainEntityType) {
            mainEntityType = (MainEntityType) entryType;
        } else {
            return entryEntity.get(propName);
        }
        String entryName = entryType.getName();
        RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(entryEntity);
        Object value = rowDataModel.getValue(propName);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value;
    }

    /**
     * Unlike the getters, any row that is neither a main entity nor a sub-entry is treated as an
     * entry, and its parent is cast to the main type.
     */
    public static void setPropValue(DynamicObject entryEntity, String propName, Object propVal) {
        IDataEntityType entryType = entryEntity.getDataEntityType();
        MainEntityType mainEntityType;
        if (entryType instanceof MainEntityType) {
            mainEntityType = (MainEntityType) entryType;
        } else if (entryType instanceof SubEntryType) {
            mainEntityType = (MainEntityType) entryType.getParent().getParent();
        } else {
            mainEntityType = (MainEntityType) entryType.getParent();
        }
        String entryName = entryType.getName();
        RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(entryEntity);
        rowDataModel.setValue(propName, propVal);
    }

    /**
     * For a reference value whose "masterid" is itself an object, returns that master's long id; a
     * reference without one returns its own primary key, and non-reference values come back
     * unchanged.
     */
    public static Object getMasterId(DynamicObject entryEntity, String propName) {
        IDataEntityType entryType = entryEntity.getDataEntityType();
        MainEntityType mainEntityType;
        if (entryType instanceof SubEntryType) {
            mainEntityType = (MainEntityType) entryType.getParent().getParent();
        } else if (entryType instanceof EntryType) {
            mainEntityType = (MainEntityType) entryType.getParent();
        } else if (entryType instanceof MainEntityType) {
            mainEntityType = (MainEntityType) entryType;
        } else {
            return entryEntity.get(propName);
        }
        String entryName = entryType.getName();
        RowDataModel rowDataModel = new RowDataModel(entryName, mainEntityType);
        rowDataModel.setRowContext(entryEntity);
        Object value = rowDataModel.getValue(propName);
        if (value instanceof DynamicObject) {
            if (!(((DynamicObject) value).get("masterid") instanceof DynamicObject)) {
                return ((DynamicObject) value).getPkValue();
            }
            return ((DynamicObject) value).getDynamicObject("masterid").getLong("id");
        }
        return value;
    }

    /**
     * The old value is read through getPropValue, so an unknown key yields null and the write
     * still goes ahead. Replacing a reference with an object of equal primary key leaves the row
     * untouched.
     */
    public static void setPropValue(RowDataModel rowDataModel, String key, Object value) {
        Object originVal = getPropValue(rowDataModel, key);
        if (originVal instanceof DynamicObject && value instanceof DynamicObject) {
            Object oldId = ((DynamicObject) originVal).getPkValue();
            Object newId = ((DynamicObject) value).getPkValue();
            if (ObjectUtils.nullSafeEquals(oldId, newId)) {
                return;
            }
        }
        rowDataModel.setValue(key, value);
    }

}
