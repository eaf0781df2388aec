package kd.mpscmm.msbd.assigncfg.business.match;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.assigncfg.common.utils.DymUtils;

/**
 * 来源实体匹配
 *
 */
public class QFilterMatcher {

    private static final String LOGIC_OR = "or";

    /**
     * Builds one filter from the match entry in row order: each row compares the source field with the target row's
     * value of the target field, logic joins it to the next row (and binds before or) and brackets group rows. No
     * match rows give null: every source row is a candidate.
     */
    public static QFilter generateQFilter(DynamicObject tgtEntity, DynamicObject assignCfg) {
        // 条件串: "(" and ")", each row's QFilter, and the logic between rows
        List<Object> tokens = new ArrayList<>();
        String logic = null;
        for (DynamicObject matchEntry : assignCfg.getDynamicObjectCollection(MATCH_ENTRY)) {
            if (null != logic) {
                tokens.add(logic);
            }
            for (int i = StringUtils.countMatches(matchEntry.getString(LEFT_BRACKET), '('); i > 0; i--) {
                tokens.add("(");
            }
            tokens.add(new QFilter(matchEntry.getString(SRC_MATCH_FIELD_KEY), QCP.equals, getMatchValue(tgtEntity, matchEntry)));
            for (int i = StringUtils.countMatches(matchEntry.getString(RIGHT_BRACKET), ')'); i > 0; i--) {
                tokens.add(")");
            }
            logic = LOGIC_OR.equalsIgnoreCase(StringUtils.trim(matchEntry.getString(LOGIC))) ? LOGIC_OR : "and";
        }
        return tokens.isEmpty() ? null : parseOr(tokens.listIterator());
    }

    /**
     * The target row's value of the target field, a reference by primary key; for a group match, the group of the
     * target's reference, read from the property that matchgroup names.
     */
    private static Object getMatchValue(DynamicObject tgtEntity, DynamicObject matchEntry) {
        IDataEntityType mainType = tgtEntity.getDataEntityType();
        while (null != mainType.getParent()) {
            mainType = mainType.getParent();
        }
        Object value = DymUtils.getPropValue((MainEntityType) mainType, tgtEntity, matchEntry.getString(TGT_MATCH_FIELD_KEY));
        if (MATCH_TYPE_GROUP.equals(matchEntry.getString(MATCH_TYPE))) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(matchEntry.getString(MATCH_GROUP)) : null;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static QFilter parseOr(ListIterator<Object> tokens) {
        QFilter filter = parseAnd(tokens);
        while (tokens.hasNext()) {
            if (!LOGIC_OR.equals(tokens.next())) {
                tokens.previous();
                break;
            }
            filter = filter.or(parseAnd(tokens));
        }
        return filter;
    }

    private static QFilter parseAnd(ListIterator<Object> tokens) {
        QFilter filter = parseTerm(tokens);
        while (tokens.hasNext()) {
            if (!"and".equals(tokens.next())) {
                tokens.previous();
                break;
            }
            filter = filter.and(parseTerm(tokens));
        }
        return filter;
    }

    private static QFilter parseTerm(ListIterator<Object> tokens) {
        Object token = tokens.next();
        if (!"(".equals(token)) {
            return (QFilter) token;
        }
        QFilter filter = parseOr(tokens);
        // 右括号
        if (tokens.hasNext()) {
            tokens.next();
        }
        return filter;
    }

    /**
     * The source rows that satisfy the filter, in saved order: the rows of srcEntryName when it is not blank, else
     * the source bills.
     */
    public static DynamicObjectCollection match(String srcEntityNumber, QFilter qFilter, String srcEntryName) {
        QFilter[] filters = null == qFilter ? null : new QFilter[] {qFilter};
        String rowId = StringUtils.isBlank(srcEntryName) ? "id" : srcEntryName + ".id";
        DynamicObjectCollection matched = QueryServiceHelper.query(srcEntityNumber, "id".equals(rowId) ? rowId : "id," + rowId, filters);
        List<Object> billIds = new ArrayList<>();
        for (DynamicObject row : matched) {
            billIds.add(row.get("id"));
        }
        // 按实体栈取出来源单据中的行
        List<String> typeStack = DymUtils.getEntryStack(srcEntityNumber, srcEntryName);
        Map<Object, DynamicObject> rows = new HashMap<>();
        QFilter billFilter = new QFilter("id", QCP.in, billIds);
        for (DynamicObject bill : BusinessDataServiceHelper.load(srcEntityNumber, "*", new QFilter[] {billFilter}, null)) {
            List<DynamicObject> level = new ArrayList<>();
            level.add(bill);
            for (String entryName : typeStack.subList(1, typeStack.size())) {
                List<DynamicObject> nextLevel = new ArrayList<>();
                for (DynamicObject parent : level) {
                    nextLevel.addAll(parent.getDynamicObjectCollection(entryName));
                }
                level = nextLevel;
            }
            for (DynamicObject row : level) {
                rows.put(row.getPkValue(), row);
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : matched) {
            result.add(rows.get(row.get(rowId)));
        }
        return result;
    }

}
