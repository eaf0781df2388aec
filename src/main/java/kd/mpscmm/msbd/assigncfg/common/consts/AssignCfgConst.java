package kd.mpscmm.msbd.assigncfg.common.consts;

/**
 * 取值配置常量
 *
 */
public class AssignCfgConst {

    /**
     * 取值配置实体编号
     */
    public final static String ENTITY_NUMBER = "msmod_assigncfg";

    /**
     * 来源单据实体
     */
    public final static String SRC_ENTITY = "srcentity";

    /**
     * 来源单据过滤条件
     */
    public final static String SRC_FILTER_FORMUAL = "srcfilterformula_tag";

    /**
     * 目标单据实体
     */
    public final static String TGT_ENTITY = "tgtentity";

    /**
     * 目标单据过滤条件
     */
    public final static String TGT_FILTER_FORMUAL = "tgtfilterformula_tag";

    /**
     * 适用组织
     */
    public final static String APPLY_ORG = "applyorg";

    /**
     * 是否启用
     */
    public final static String ENABLE = "enable";

    /**
     * 触发类型
     */
    public final static String TRIGGER_TYPE = "triggertype";

    /**
     * 触发类型: 属性值变化时
     */
    public final static String TRIGGER_TYPE_PROPERTY_CHANGE = "A";

    /**
     * 触发类型: 操作触发
     */
    public final static String TRIGGER_TYPE_OPERATION = "B";

    /**
     * 目标动作触发标识
     */
    public final static String TGT_TRIGGER_ACTION_KEY = "tgttriggeractionkey";

    /**
     * 匹配分录
     */
    public final static String MATCH_ENTRY = "matchentry";

    /**
     * 目标匹配字段
     */
    public final static String TGT_MATCH_FIELD_KEY = "tgtmatchfieldkey";

    /**
     * 来源匹配字段
     */
    public final static String SRC_MATCH_FIELD_KEY = "srcmatchfieldkey";

    /**
     * 取值分录
     */
    public final static String ASSIGN_ENTRY = "assignentry";

    /**
     * 目标取值字段
     */
    public final static String TGT_ASSIGN_FIELD = "tgtassignfield";

    /**
     * 目标取值字段标识
     */
    public final static String TGT_ASSIGN_FIELD_KEY = "tgtassignfieldkey";

    /**
     * 来源取值字段
     */
    public final static String SRC_ASSIGN_FIELD = "srcassignfield";

    /**
     * 来源取值字段标识
     */
    public final static String SRC_ASSIGN_FIELD_KEY = "srcassignfieldkey";

    /**
     * 左括号
     */
    public final static String LEFT_BRACKET = "leftbracket";

    /**
     * 右括号
     */
    public final static String RIGHT_BRACKET = "rightbracket";

    /**
     * 逻辑关系
     */
    public final static String LOGIC = "logic";

    /**
     * 匹配类型
     */
    public final static String MATCH_TYPE = "matchtype";

    /**
     * 匹配类型: 分组匹配
     */
    public final static String MATCH_TYPE_GROUP = "B";

    /**
     * 所属分组
     */
    public final static String MATCH_GROUP = "matchgroup";

    /**
     * 取值配置编码
     */
    public final static String NUMBER = "number";

}
