/*
 * Validates talent pool forms before saving and offers common queries on pools and users. add
 * checks the name, that the parent exists, the depth and that no sibling has the same name. edit
 * runs add first, then rejects cycles and asks for confirmation before moving a pool that has
 * children. Both report problems through view notifications and return false, so a caller should
 * save only on true. Hierarchy is read from longnumber: a descendant's longnumber starts with its
 * ancestor's longnumber followed by "!".
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人才库管理：查询人才库与用户，保存前校验
 */
public class TalentPoolMgtHelper {

    public static final String LONG_NUMBER_SPLIT = "!";

    /**
     * 人才库最大层级
     */
    public static final int MAX_LEVEL = 10;

    /**
     * 限定招聘类型的页面参数
     */
    public static final String RECRUTYP_PARAM = "recrutyp";

    public static final HRBaseServiceHelper talentPoolMgtServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");

    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    private static final String CODE_PREFIX = "TPM";

    private static final String PROJECT = "tsc-tstpm-business";

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Field list used by getDynamicObjects; add and edit read parent.id, longnumber and level from
     * it.
     */
    public static String selectProperties() {
        return "id,number,name,parent.id,longnumber,level,pooltype,org.id,seclevel.index,createtime";
    }

    public static DynamicObject[] getDynamicObjects(long id) {
        return talentPoolMgtServiceHelper.query(selectProperties(), new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 下一个未用的编码：TPM + 6位流水号
     */
    public static String getCodeNumber() {
        // The sequence starts at the count of numbers with prefix TPM plus one, then steps up
        // while that number is taken. With 41 such numbers it tries TPM000042, and then TPM000043
        // if 42 exists.
        int seq = talentPoolMgtServiceHelper.query("id", new QFilter[]{new QFilter("number", "like", CODE_PREFIX + "%")}).length + 1;
        String number = String.format("%s%06d", CODE_PREFIX, seq);
        while (INSTANCE.isExists(new QFilter("number", "=", number))) {
            number = String.format("%s%06d", CODE_PREFIX, ++seq);
        }
        return number;
    }

    public static <T> List<T> getUsers(IFormView view, Class<T> type, String cacheKey) {
        String json = view.getPageCache().get(cacheKey);
        // A missing or empty cache entry gives an empty list. Otherwise the JSON array is parsed
        // as type and wrapped in a new ArrayList that the caller can modify.
        return HRStringUtils.isEmpty(json) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(json, type));
    }

    /**
     * 由上级推出的列，关闭编辑页时不算修改
     */
    public static List<String> getTalentPoolColumns() {
        return Arrays.asList("level", "longnumber");
    }

    /**
     * 修改校验：同新增；上级不能是自己或自己的下级；移动有下级的人才库时先确认（"btnsave"）
     */
    public boolean edit(IFormView view, IDataModel model, AbstractFormPlugin plugin) {
        // Running add first has already confirmed that the parent exists, which the [0] lookup
        // below relies on.
        if (!add(view, model)) {
            return false;
        }
        DynamicObject pool = model.getDataEntity();
        long id = pool.getLong("id");
        DynamicObject[] stored = getDynamicObjects(id);
        if (stored.length == 0) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return false;
        }
        DynamicObject parent = getDynamicObjects(pool.getLong("parent.id"))[0];
        String ownLongNumber = stored[0].getString("longnumber");
        // A separator is appended before the prefix test so that only real descendants match. With
        // own longnumber A!B, parent A!B!C is rejected but A!BC is not.
        if (parent.getLong("id") == id || parent.getString("longnumber").startsWith(ownLongNumber + LONG_NUMBER_SPLIT)) {
            view.showErrorNotification(ResManager.loadKDString("上级人才库不能是当前人才库或其下级。", "TalentPoolMgtHelper_0", PROJECT));
            return false;
        }
        // Compares the stored parent with the new one, so only an actual move of a pool with
        // descendants needs confirmation.
        boolean moved = stored[0].getLong("parent.id") != parent.getLong("id");
        if (moved && isExists(new QFilter("longnumber", "like", ownLongNumber + LONG_NUMBER_SPLIT + "%"))) {
            view.showConfirm(ResManager.loadKDString("当前人才库的下级人才库将一起移动，是否继续保存？", "TalentPoolMgtHelper_1", PROJECT),
                    MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("btnsave", plugin));
            // Returns false so this save stops here; the user's answer reaches plugin through the
            // confirm callback id "btnsave".
            return false;
        }
        return true;
    }

    /**
     * 新增校验：名称必填；上级须存在且未到最大层级；同一上级下名称不重复
     */
    public boolean add(IFormView view, IDataModel model) {
        DynamicObject pool = model.getDataEntity();
        String name = pool.getString("name");
        // A name made only of spaces counts as empty, and a null name is passed on as null.
        if (HRStringUtils.isEmpty(name == null ? null : name.trim())) {
            view.showErrorNotification(ResManager.loadKDString("请填写人才库名称。", "TalentPoolMgtHelper_2", PROJECT));
            return false;
        }
        long parentId = pool.getLong("parent.id");
        // A parent id of 0 means no parent has been selected.
        if (parentId == 0L) {
            view.showErrorNotification(ResManager.loadKDString("请选择上级人才库。", "TalentPoolMgtHelper_3", PROJECT));
            return false;
        }
        DynamicObject[] parent = getDynamicObjects(parentId);
        if (parent.length == 0) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_23.getValue());
            return false;
        }
        // The parent's level must be below MAX_LEVEL. A parent at level 9 accepts a child, but a
        // parent at level 10 does not.
        if (parent[0].getInt("level") >= MAX_LEVEL) {
            view.showErrorNotification(TalentPoolMgtEnum.TPM_6.getValue());
            return false;
        }
        // The record's own id is excluded, so saving an existing pool under its current name does
        // not clash with itself. The trimmed name is the one compared.
        QFilter sameName = new QFilter("parent", "=", parentId).and("name", "=", name.trim()).and("id", "!=", pool.getLong("id"));
        if (isExists(sameName)) {
            view.showErrorNotification(ResManager.loadKDString("同一上级人才库下已存在同名人才库。", "TalentPoolMgtHelper_4", PROJECT));
            return false;
        }
        return true;
    }

    /**
     * 限定招聘类型的页面参数，从当前页面逐级向上找
     */
    public String getPageParam(IFormView view) {
        // Walks from view up through its parent views and returns the first non-null recrutyp
        // value as a string. Returns null when no view in the chain carries it.
        for (IFormView current = view; current != null; current = current.getParentView()) {
            Object value = current.getFormShowParameter().getCustomParam(RECRUTYP_PARAM);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    public DynamicObject[] queryUser(List<Long> userIds) {
        return USER_HELPER.query("id,name,number,picturefield", new QFilter[]{new QFilter("id", "in", userIds)});
    }

    public boolean isExists(QFilter filter) {
        return talentPoolMgtServiceHelper.isExists(filter);
    }
}
