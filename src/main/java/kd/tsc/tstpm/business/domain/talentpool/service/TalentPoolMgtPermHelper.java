/*
 * Answers permission questions about the talent pool app for the current user taken from
 * RequestContext. The getAllPermOrg overloads fill in the app tstpm, the entity
 * tstpm_talentpoolmgt and the view permission item step by step. The last overload also replaces
 * empty arguments with those defaults. The other methods check a single permission item, read the
 * user's superuser flag and security level, and tell whether any enabled security level exists.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 人才库权限：按权限项取有权组织（左：是否全部组织有权，右：有权组织id）、超级用户与密级
 */
public class TalentPoolMgtPermHelper {

    public static final String APP_ID = "tstpm";

    public static final String TALENT_POOL_ENTITY = "tstpm_talentpoolmgt";

    /**
     * 查看权限项
     */
    public static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    private static final HRBaseServiceHelper SEC_LEVEL_HELPER = new HRBaseServiceHelper("tstpm_seclevel");

    private TalentPoolMgtPermHelper() {
    }

    /**
     * 人才库管理的查看权限
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg() {
        return getAllPermOrg(TALENT_POOL_ENTITY, VIEW_PERM_ITEM);
    }

    public static Pair<Boolean, List<Long>> getAllPermOrg(String permItemId) {
        return getAllPermOrg(TALENT_POOL_ENTITY, permItemId);
    }

    public static Pair<Boolean, List<Long>> getAllPermOrg(String entityNumber, String permItemId) {
        return getAllPermOrg(APP_ID, entityNumber, permItemId);
    }

    /**
     * 有权时为全部组织有权，右边是全部组织；无权时右边为空
     */
    public static Pair<Boolean, List<Long>> getAllPermOrg(String appId, String pageNumber, String permissionItem) {
        String app = HRStringUtils.isEmpty(appId) ? APP_ID : appId;
        String entity = HRStringUtils.isEmpty(pageNumber) ? TALENT_POOL_ENTITY : pageNumber;
        String item = HRStringUtils.isEmpty(permissionItem) ? VIEW_PERM_ITEM : permissionItem;
        List<Long> orgIds = new ArrayList<>();
        // Without the permission the result is (false, empty list).
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), app, entity, item)) {
            return Pair.of(Boolean.FALSE, orgIds);
        }
        // With the permission, every bos_org id is returned in id order with no filter, so the
        // right side holds all organizations.
        for (DynamicObject org : ORG_HELPER.query("id", null, "id")) {
            orgIds.add(org.getLong("id"));
        }
        return Pair.of(Boolean.TRUE, orgIds);
    }

    public static boolean checkPerm(String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_ID, TALENT_POOL_ENTITY, permItemId);
    }

    public static boolean isSuperUser() {
        DynamicObject user = USER_HELPER.queryOne(RequestContext.get().getCurrUserId());
        // A user record that cannot be found is treated as not a superuser.
        return user != null && user.getBoolean("issuperuser");
    }

    /**
     * 已配置启用的密级时，密级控制开启
     */
    public static boolean querySecurityConf() {
        // Fetching at most one enabled row is enough to tell whether any exists.
        return SEC_LEVEL_HELPER.query("id", new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)}, null, 1).length > 0;
    }

    public static DynamicObject queryUserSecurityLevel() {
        DynamicObject user = USER_HELPER.queryOne(RequestContext.get().getCurrUserId());
        // Returns null when the user record is not found, otherwise the user's seclevel reference.
        return user == null ? null : user.getDynamicObject("seclevel");
    }
}
