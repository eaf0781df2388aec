package kd.mpscmm.msbd.assigncfg.business.cache;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 取值配置缓存: reads the saved configs on each call, so a config saved, changed or disabled is seen at once.
 *
 */
public class AssignCfgCache {

    /**
     * 判断字段是否存在取值配置
     */
    public static boolean hasAssignCfg(String entityNumber, String propName) {
        return !loadAssignCfgByTriggerField(entityNumber, propName).isEmpty();
    }

    /**
     * 加载字段值变化触发的取值配置
     */
    public static List<DynamicObject> loadAssignCfgByTriggerField(String entityNumber, String fieldKey) {
        return loadAssignCfg(entityNumber, TRIGGER_TYPE_PROPERTY_CHANGE, fieldKey);
    }

    /**
     * 加载操作触发的取值配置
     */
    public static List<DynamicObject> loadAssignCfgByOp(String entityNumber, String opKey) {
        return loadAssignCfg(entityNumber, TRIGGER_TYPE_OPERATION, opKey);
    }

    /**
     * The enabled configs of the target entity for the trigger, ordered by config number.
     */
    private static List<DynamicObject> loadAssignCfg(String entityNumber, String triggerType, String triggerActionKey) {
        QFilter filter = new QFilter(ENABLE, QCP.equals, Boolean.TRUE);
        filter.and(new QFilter(TGT_ENTITY + "." + NUMBER, QCP.equals, entityNumber));
        filter.and(new QFilter(TRIGGER_TYPE, QCP.equals, triggerType));
        filter.and(new QFilter(TGT_TRIGGER_ACTION_KEY, QCP.equals, triggerActionKey));
        return Arrays.asList(BusinessDataServiceHelper.load(ENTITY_NUMBER, "*", new QFilter[] {filter}, NUMBER));
    }

}
