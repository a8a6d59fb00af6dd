package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库的组织权限：左值表示拥有全部组织的权限，右值为有权的组织ID
 */
public class TalentPoolMgtPermHelper {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    private TalentPoolMgtPermHelper() {
    }

    /**
     * 当前用户在实体上持有权限项的组织：有权时为全部组织，无权时为空
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String entityNumber, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tstpm", entityNumber, permItemId)) {
            return Pair.of(Boolean.FALSE, orgIds);
        }
        for (DynamicObject org : ORG_HELPER.query("id", null)) {
            orgIds.add(org.getLong("id"));
        }
        return Pair.of(Boolean.TRUE, orgIds);
    }
}
