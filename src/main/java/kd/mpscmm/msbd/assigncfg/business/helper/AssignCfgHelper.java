/*
 * Copies field values from matching source records into a bill or its entry rows, driven by
 * assignment configurations read from AssignCfgCache and narrowed by ApplyOrgFilter.
 * triggerByField only returns the values to assign, keyed by target row, while triggerByOperation
 * writes them into the bills itself. Both entry points turn the target field's entry into a type
 * stack, which is cached per call by entry number. generateCollection expands the bill into the
 * rows at the end of that stack. For each row, generateAssignMap applies the target formula,
 * queries source records with the configuration's match filter and takes the first one that passes
 * the source formula, then assignMapping reads the configured source fields into a map keyed by
 * target field.
 */
package kd.mpscmm.msbd.assigncfg.business.helper;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msbd.assigncfg.business.cache.AssignCfgCache;
import kd.mpscmm.msbd.assigncfg.business.filter.ApplyOrgFilter;
import kd.mpscmm.msbd.assigncfg.business.filter.FormulaFilter;
import kd.mpscmm.msbd.assigncfg.business.match.QFilterMatcher;
import kd.mpscmm.msbd.assigncfg.common.utils.DymUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 取值配置
 *
 */
public class AssignCfgHelper {

    private static final Log log = LogFactory.getLog(AssignCfgHelper.class);

    /**
     * Returns, for each row addressed by a matching property-change configuration, the target
     * field values to assign, keyed by the row object; nothing is written to the rows. An empty
     * map comes back when loadAssignCfg finds no configuration, including for a blank entity
     * number, a null bill or a blank trigger field.
     */
    public static Map<DynamicObject, Map<String, Object>> triggerByField(String entityNumber, DynamicObject trgEntity, String triggerField) {

        Map<DynamicObject, Map<String, Object>> resultMap = new HashMap<>();

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);

        // 按分录字段做缓存 <分录编码, 分录包含的单据体类型栈集合>
        Map<String, List<String>> cache = new HashMap<>();

        // 加载缓存中的取值配置
        List<DynamicObject> assignCfgList = loadAssignCfg(entityNumber, trgEntity, triggerField, TRIGGER_TYPE_PROPERTY_CHANGE);

        // 遍历取值配置
        for (DynamicObject assignCfg : assignCfgList) {
            // 获取目标取值字段值对象分录编码
            String assignEntryNum = DymUtils.parseEntryNumber(entityNumber, assignCfg, TGT_ASSIGN_FIELD_KEY, TGT_ASSIGN_FIELD);

            // Configurations that target the same entry share one stack lookup within this call.
            List<String> typeStack = cache.get(assignEntryNum);
            if (typeStack == null) {
                typeStack = DymUtils.getEntryStack(entityNumber, assignEntryNum);
                cache.put(assignEntryNum, typeStack);
            }

            // 获取所有实体对象
            DynamicObjectCollection collection = generateCollection(entityNumber, trgEntity, typeStack);
            // 遍历实体对象
            for (DynamicObject dynamicObject : collection) {
                // 保存字段key-value
                Map<String, Object> assignMap = generateAssignMap(mainEntityType, dynamicObject, assignCfg);
                // Empty results are skipped, so a row appears only when at least one configuration
                // produced values for it.
                if (MapUtils.isNotEmpty(assignMap)) {
                    Map<String, Object> map = resultMap.get(dynamicObject);
                    if (map == null) {
                        // The first non-empty map is stored as is and later ones are merged into
                        // it, so when two configurations fill the same target key on one row, the
                        // later configuration wins.
                        map = assignMap;
                    } else {
                        map.putAll(assignMap);
                    }
                    resultMap.put(dynamicObject, map);
                }
            }
        }

        // 返回结果
        return resultMap;
    }

    /**
     * 根据取值配置生成目标字段key-value
     *
     * @param mainEntityType
     * @param tgtEntity
     * @param assignCfg
     * @return
     */
    private static Map<String, Object> generateAssignMap(MainEntityType mainEntityType, DynamicObject tgtEntity, DynamicObject assignCfg) {
        // Every early exit returns Collections.emptyMap(), which both callers treat as nothing to
        // assign; the configuration number is used only in log messages.
        String assignCfgNumber = assignCfg.getString(NUMBER);
        // 目标过滤公式
        if (!FormulaFilter.filter(mainEntityType, tgtEntity, assignCfg.getString(TGT_FILTER_FORMUAL))) {
            log.info("目标单据过滤为空,取值配置规则:{}", assignCfgNumber);
            return Collections.emptyMap();
        }

        // 来源实体
        DynamicObject srcEntityCfg = assignCfg.getDynamicObject(SRC_ENTITY);
        // A blank source entity number stops processing before any query is built.
        String srcEntityNumber = srcEntityCfg.getString(NUMBER);
        if (StringUtils.isBlank(srcEntityNumber)) {
            log.info("来源实体编码为空");
            return Collections.emptyMap();
        }

        // 构建来源实体查询过滤Q过滤器
        QFilter qFilter = QFilterMatcher.generateQFilter(tgtEntity, assignCfg);

        // 取值配置
        DynamicObjectCollection assignEntries = assignCfg.getDynamicObjectCollection(ASSIGN_ENTRY);

        // 解析来源取值字段分录编码
        String srcEntryName = DymUtils.parseEntryNumber(srcEntityNumber, assignCfg, SRC_ASSIGN_FIELD_KEY, SRC_ASSIGN_FIELD);

        // 查询匹配的来源实体
        DynamicObjectCollection srcCollection = QFilterMatcher.match(srcEntityNumber, qFilter, srcEntryName);
        // With no matched source records, there is nothing to evaluate the source formula against.
        if (CollectionUtils.isEmpty(srcCollection)) {
            log.info("来源实体匹配为空");
            return Collections.emptyMap();
        }

        // 来源过滤公式
        String srcFormula = assignCfg.getString(SRC_FILTER_FORMUAL);

        // 第一个来源实体
        DynamicObject srcEntity = null;
        // Only the first record, in query order, that passes the source formula is used. For
        // example, if three records match and only the second and third pass, values come from the
        // second alone.
        for (DynamicObject dynamicObject : srcCollection) {
            // 如果找到此实体的来源实体满足过滤公式，那么设置此次来源实体为第一个来源实体
            if (FormulaFilter.filter(srcEntityNumber, dynamicObject, srcFormula)) {
                srcEntity = dynamicObject;
                break;
            }
        }

        if (null == srcEntity) {
            log.info("来源实体过滤为空");
            return Collections.emptyMap();
        }

        // Source metadata is loaded by number so that field keys can be resolved against the
        // chosen source record.
        return assignMapping(MetadataServiceHelper.getDataEntityType(srcEntityNumber), srcEntity, assignEntries);
    }

    /**
     * 判断是否存在取值配置
     *
     * @param entityNumber
     * @param propName
     * @return
     */
    public static boolean hasAssignCfg(String entityNumber, String propName) {
        return AssignCfgCache.hasAssignCfg(entityNumber, propName);
    }

    /**
     * 取值
     *
     * @param srcMetaType
     * @param srcEntity
     * @param assignEntries
     */
    private static Map<String, Object> assignMapping(MainEntityType srcMetaType, DynamicObject srcEntity, DynamicObjectCollection assignEntries) {
        // Sized to the number of assign entries, since each entry contributes at most one key.
        Map<String, Object> assignMap = new HashMap<>(assignEntries.size());
        IDataEntityType entryType = srcEntity.getDataEntityType();
        // The row model uses the name of the chosen record's own type, which may be an entry type
        // when the query returned entry rows, so source field keys resolve relative to that row.
        RowDataModel rowDataModel = new RowDataModel(entryType.getName(), srcMetaType);
        rowDataModel.setRowContext(srcEntity);
        for (DynamicObject assignEntry : assignEntries) {
            // 来源取值字段key
            String srcField = assignEntry.getString(SRC_ASSIGN_FIELD_KEY);

            // 目标取值字段key
            String tgtField = assignEntry.getString(TGT_ASSIGN_FIELD_KEY);

            // 取值字段值
            Object value = DymUtils.getPropValue(rowDataModel, srcField);

            // 如果取到的是基础资料, 新建一个实体,把基础资料的id, 代码, 名称复制过去
            if (value instanceof DynamicObject) {
                // A base data value is replaced by a new object of the same type carrying its id,
                // plus its number and name where the type defines those properties; no other
                // property of the source object is passed on.
                BasedataEntityType basedataEntityType = (BasedataEntityType)((DynamicObject)value).getDataEntityType();
                DynamicObject newDym = BusinessDataServiceHelper.newDynamicObject(((DynamicObject)value).getDataEntityType().getName());
                newDym.set("id", ((DynamicObject)value).getPkValue());

                String numberFieldKey = basedataEntityType.getNumberProperty();
                if (StringUtils.isNotBlank(numberFieldKey)) {
                    newDym.set(numberFieldKey, ((DynamicObject)value).getString(numberFieldKey));
                }
                String nameFieldKey = basedataEntityType.getNameProperty();
                if (StringUtils.isNotBlank(nameFieldKey)) {
                    newDym.set(nameFieldKey, ((DynamicObject)value).getString(nameFieldKey));
                }
                value = newDym;
            }

            // If two assign entries name the same target field, the later entry overwrites the
            // earlier one.
            assignMap.put(tgtField, value);
        }

        return assignMap;
    }

    /**
     * Writes assigned values straight into every bill for configurations triggered by the given
     * operation, and returns nothing. Configurations are loaded once for all bills, while the
     * organization filter runs separately for each bill.
     */
    public static void triggerByOperation(String entityNumber, DynamicObject[] bills, String opKey) {
        List<DynamicObject> allAssignCfgList = AssignCfgCache.loadAssignCfgByOp(entityNumber, opKey);
        if (ObjectUtils.isEmpty(allAssignCfgList)) {
            return;
        }
        Map<String, List<String>> cache = new HashMap<>();
        // The type of the first bill is used for target formulas and writes on all bills.
        MainEntityType mainEntityType = (MainEntityType)bills[0].getDataEntityType();
        for (DynamicObject bill : bills) {
            // 处理发起组织过滤
            List<DynamicObject> assignCfgList = ApplyOrgFilter.filterByApplyOrg(entityNumber, bill, allAssignCfgList);

            // 遍历满足的取值配置
            for (DynamicObject assignCfg : assignCfgList) {
                // 获取目标取值字段值对象分录编码
                String entryNumber = DymUtils.parseEntryNumber(entityNumber, assignCfg, TGT_ASSIGN_FIELD_KEY, TGT_ASSIGN_FIELD);
                // 获取字段对应的实体类型栈集合
                List<String> stack = cache.get(entryNumber);
                if (stack == null) {
                    stack = DymUtils.getEntryStack(entityNumber, entryNumber);
                    cache.put(entryNumber, stack);
                }

                // 根据值对象实体类型栈, 找出字段可赋值的分录实体对象, 逐个处理
                DynamicObjectCollection entryCollection = generateCollection(entityNumber, bill, stack);
                for (DynamicObject entryObj : entryCollection) {
                    // 获取赋值的字段key-value
                    Map<String, Object> assignMap = generateAssignMap(mainEntityType, entryObj, assignCfg);
                    // 逐字段赋值
                    if (ObjectUtils.isNotEmpty(assignMap)) {
                        // A blank entry number means a header field, so the row model is pointed
                        // at the bill itself; this reassignment lasts only for the current
                        // configuration.
                        if (StringUtils.isBlank(entryNumber)) {
                            entryNumber = entityNumber;
                        }
                        RowDataModel rowDataModel = new RowDataModel(entryNumber, mainEntityType);
                        rowDataModel.setRowContext(entryObj);
                        for (Map.Entry<String, Object> entry : assignMap.entrySet()) {
                            DymUtils.setPropValue(rowDataModel, entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取目标实体下所有实体
     *
     * @param entityNumber
     * @param dym
     * @param typeStack
     * @return
     */
    private static DynamicObjectCollection generateCollection(String entityNumber, DynamicObject dym, List<String> typeStack) {
        // Walks down the type stack from the level of dym and collects every row at the last
        // level. For example, with stack [bill, entry, subentry] and dym a bill, step 0 gathers
        // all entry rows and step 1 gathers all their subentry rows, so every subentry row of
        // every entry is returned. If dym's type matches no element of the stack, dym alone is
        // returned.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        // 值对象为空,直接返回空集合
        if (null == dym) {
            return collection;
        }
        // 如果所在的实体实体类型栈为空, 说明单据头字段
        if (CollectionUtils.isEmpty(typeStack)) {
            // An empty stack means a header field, so the bill itself is the only row to fill.
            collection.add(dym);
            return collection;
        }

        String dymTypeName = dym.getDataEntityType().getName();

        DynamicObjectCollection todoCollection = new DynamicObjectCollection();
        // 按实体栈遍历, 逐层取分录中的实体对象
        // 初始化待处理实体对象
        todoCollection.add(dym);
        for (int index = 0; index < typeStack.size(); index++) {
            String typeName = typeStack.get(index);
            // 如果栈中的实体类型名称跟当前需要处理的实体类型名称相同, 且后面还有下级字段
            if (dymTypeName.equals(typeName) && index + 1 != typeStack.size()) {
                String subTypeName = typeStack.get(index + 1);
                dymTypeName = subTypeName;
                DynamicObjectCollection newTodoCollection = new DynamicObjectCollection();
                for (DynamicObject todoDym : todoCollection) {
                    newTodoCollection.addAll(todoDym.getDynamicObjectCollection(subTypeName));
                }
                todoCollection = newTodoCollection;
            }
        }

        return todoCollection;
    }

    /**
     * 获取取值配置
     *
     * @param entityNumber        动态表单标识
     * @param trgEntity           单据对象
     * @param triggerActionKey    触发动作,可以是字段,也可以是操作标识
     * @param triggerType         触发动作类型
     * @return 取值配置列表
     */
    public static List<DynamicObject> loadAssignCfg(String entityNumber, DynamicObject trgEntity,
                                                    String triggerActionKey, String triggerType) {

        // Missing inputs short-circuit before any cache access.
        if (StringUtils.isBlank(entityNumber) || null == trgEntity || StringUtils.isBlank(triggerActionKey)) {
            return Collections.emptyList();
        }
        List<DynamicObject> assignCfgList;
        // Only trigger type A uses the trigger-field lookup; any other value, null included, is
        // treated as an operation key.
        if (TRIGGER_TYPE_PROPERTY_CHANGE.equals(triggerType)) {
            assignCfgList = AssignCfgCache.loadAssignCfgByTriggerField(entityNumber, triggerActionKey);
        } else {
            assignCfgList = AssignCfgCache.loadAssignCfgByOp(entityNumber, triggerActionKey);
        }

        // 处理发起组织过滤
        assignCfgList = ApplyOrgFilter.filterByApplyOrg(entityNumber, trgEntity, assignCfgList);

        // A null or empty filtered list is normalized to an empty list, so callers can iterate
        // without a null check.
        if (CollectionUtils.isEmpty(assignCfgList)) {
            return Collections.emptyList();
        }

        return assignCfgList;
    }

}
