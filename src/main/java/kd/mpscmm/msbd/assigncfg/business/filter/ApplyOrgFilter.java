/*
 * Narrows loaded assign configs to those meant for a bill's organization, by comparing each
 * apply-org entry's primary key with the simple value the bill holds in its org field.
 */
package kd.mpscmm.msbd.assigncfg.business.filter;

import static kd.mpscmm.msbd.assigncfg.common.consts.AssignCfgConst.APPLY_ORG;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.mpscmm.msbd.assigncfg.common.utils.DymUtils;

/**
 * 发起组织过滤
 *
 */
public class ApplyOrgFilter {

    /**
     * 单据组织字段
     */
    private static final String ORG = "org";

    /**
     * Keeps, in order, the configs that apply to the bill's org: those naming it among their orgs, and those naming
     * no org.
     */
    public static List<DynamicObject> filterByApplyOrg(String entityNumber, DynamicObject bill, List<DynamicObject> assignCfgList) {
        List<DynamicObject> result = new ArrayList<>();
        if (null == assignCfgList) {
            // A null list gives an empty, modifiable list, never null.
            return result;
        }
        Object orgId = DymUtils.getPropSimpleValue(bill, ORG);
        for (DynamicObject assignCfg : assignCfgList) {
            DynamicObjectCollection applyOrgs = assignCfg.getDynamicObjectCollection(APPLY_ORG);
            // Objects.equals needs matching types, so a Long org id does not equal an Integer key
            // of the same number.
            if (applyOrgs.isEmpty() || applyOrgs.stream().anyMatch(org -> Objects.equals(org.getPkValue(), orgId))) {
                result.add(assignCfg);
            }
        }
        return result;
    }

}
