package kd.mpscmm.msbd.assigncfg.business.filter;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.msbd.assigncfg.common.utils.DymUtils;

/**
 * 过滤公式: a blank formula passes every row; otherwise the row passes when the formula, an expression over field
 * keys such as "qty > 10 && status == 'C'", is true on it. A reference reads as its primary key.
 *
 */
public class FormulaFilter {

    // not strict: an empty field in a comparison makes it false instead of failing the call
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).create();

    public static boolean filter(String entityNumber, DynamicObject row, String formula) {
        return filter(MetadataServiceHelper.getDataEntityType(entityNumber), row, formula);
    }

    public static boolean filter(MainEntityType mainEntityType, DynamicObject row, String formula) {
        if (StringUtils.isBlank(formula)) {
            return true;
        }
        // 字段取值: the row's own fields, and its bill's header fields for an entry row
        JexlContext context = new JexlContext() {
            @Override
            public Object get(String name) {
                Object value = DymUtils.getPropValue(mainEntityType, row, name);
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            }

            @Override
            public void set(String name, Object value) {
            }

            @Override
            public boolean has(String name) {
                return true;
            }
        };
        return Boolean.TRUE.equals(JEXL.createExpression(formula).evaluate(context));
    }

}
