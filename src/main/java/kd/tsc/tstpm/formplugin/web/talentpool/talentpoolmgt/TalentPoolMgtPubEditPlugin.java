/*
 * Drives the edit form for a platform-level talent pool directory node, on top of
 * TalentPoolMgtEditPlugin. On open it may force the form into view status after an org permission
 * check. On create and copy it fills node type, parent and org through TalentPoolMgtPubHelper.
 * Field changes keep org in step with parent, and swap cached parent and org values when node type
 * flips between A and B. The save button runs the helper's edit or add check before it invokes the
 * save operation, and several values (oldSecLevel, newSecLevel, OperationStatus) are written to
 * the page cache along the way.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPubHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 人才库管理 - 平台级
 */
public class TalentPoolMgtPubEditPlugin extends TalentPoolMgtEditPlugin {

    private static final Log LOGGER = LogFactory.getLog(TalentPoolMgtPubEditPlugin.class);
    private final TalentPoolMgtPubHelper talentPoolMgtPubHelper = TalentPoolMgtPubHelper.getInstance();

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // The org field gets a before-F7 listener so that beforeF7Select below can narrow what the
        // org selector offers.
        BasedataEdit orgBasedataEdit = this.getView().getControl("org");
        orgBasedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs pre) {
        // 无全部组织权限且所属组织不在权限范围内时，以查看状态打开
        BaseShowParameter showParameter = (BaseShowParameter) pre.getSource();
        // A copy open carries the iscopy parameter and skips the permission check, and a new form
        // has no pkId, so it skips it too.
        if (showParameter.getCustomParam("iscopy") == null) {
            String pkId = showParameter.getPkId() == null ? null : showParameter.getPkId().toString();
            LOGGER.info("preOpenForm.pkId:{}", pkId);
            if (pkId != null) {
                // For an existing pkId the lookup must return at least one row, because element 0
                // supplies the stored org.
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getDynamicObjects(Long.parseLong(pkId));

                Long orgId = dynamicObjects[0].getLong("org.id");
                Pair<Boolean, List<Long>> permOrgResult = TalentPoolMgtPermHelper.getAllPermOrg("1VTQHS13/SXY1");
                // View status is forced only when the left flag (all-org permission) is false and
                // the record's org is missing from the right list; e.g. flag false, list [10, 20]
                // and org 30 opens read-only.
                if (!permOrgResult.getLeft() && !permOrgResult.getRight().contains(orgId)) {
                    showParameter.setBillStatus(BillOperationStatus.VIEW);
                    showParameter.setStatus(OperationStatus.VIEW);
                }
            }
        }
        // The superclass runs after any status change, so it receives the already adjusted show
        // parameter.
        super.preOpenForm(pre);
    }

    @Override
    public void afterCreateNewData(EventObject eo) {
        super.afterCreateNewData(eo);
        IPageCache pageCache = this.getView().getParentView().getPageCache();
        LOGGER.info("afterCreateNewData.currentNodeId:{}", pageCache.get("currentNodeId"));
        // Long.parseLong throws NumberFormatException if the parent view's cache lacks this key or
        // holds a non-numeric value.
        long currentNodeId  = Long.parseLong(pageCache.get("currentNodeId"));
        OperationStatus status = ((BaseView) this.getView()).getStatus();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Fetched once here and passed to both setParentValue and setOrgValue.
        Pair<Boolean, List<Long>> addPermItem = TalentPoolMgtPermHelper.getAllPermOrg("1VTQC/MT+XX11");
        if (OperationStatus.ADDNEW == status) {
            // 当前状态为新增的操作
            if (currentNodeId == 0L) {
                // A current node of 0 is replaced by 1020 and written to parent, so the check
                // right after always makes such a record node type A.
                currentNodeId = 1020L;
                this.getModel().setValue("parent", 1020L);
            }
            if (currentNodeId == 1020L) {
                this.getModel().setValue("nodetype", "A");
            } else {
                // Any other node gives type B: the parent field gets the custom style, and the
                // helper picks a parent value under addPermItem.
                this.getModel().setValue("nodetype", "B");
                Map<String, Object> data = new HashMap<>();
                data.put("cstyles", CUSTOM_STYLE_STR);
                this.getView().updateControlMetadata("parent", data);
                talentPoolMgtPubHelper.setParentValue(this.getModel(), addPermItem);
            }
        }
        // Runs for every status, not only ADDNEW, and uses the parent's org id as the value to
        // work from.
        talentPoolMgtPubHelper.setOrgValue(this.getModel(), addPermItem, dataEntity.getLong("parent.org.id"));
    }

    @Override
    public void afterLoadData(EventObject event) {
        super.afterLoadData(event);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Loaded type B records get the same parent-field style as newly created B nodes.
        if (HRStringUtils.equals(dataEntity.getString("nodetype"), "B")) {
            // 当为非根节点B 时，更新上级目录的样式
            Map<String, Object> data = new HashMap<>();
            data.put("cstyles", CUSTOM_STYLE_STR);
            this.getView().updateControlMetadata("parent", data);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Written before the superclass call, so the value is already present during both the
        // superclass and helper handling.
        this.getPageCache().put("pooltype", "A");
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "org")) {
            talentPoolMgtPubHelper.beforeF7SelectOrg(beforeF7SelectEvent);
        } else if (HRStringUtils.equals(name, "parent")) {
            // The parent selector is filtered using the grandparent view, two levels above this
            // form.
            talentPoolMgtPubHelper.beforeF7SelectParent(beforeF7SelectEvent, this.getView().getParentView().getParentView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pca) {
        super.propertyChanged(pca);
        String propertyName = pca.getProperty().getName();
        ChangeData[] changeSet = pca.getChangeSet();
        if (HRStringUtils.equals(propertyName, "nodetype")) {
            // 部分字段初始化设置
            setPluginOrderAndValue(changeSet[0]);
        } else if (HRStringUtils.equals(propertyName, "parent")) {
            // 数据联动，当上级目录修改时，所属组织随之修改
            this.getModel().setValue("org", this.getModel().getDataEntity().getLong("parent.org.id"));
        } else if (HRStringUtils.equals(propertyName, "secselect")) {
            // 保存修改前密级目录的值
            if (this.getPageCache().get("oldSecLevel") == null) {
                // Only the first change's old value is kept, while newSecLevel always tracks the
                // latest; e.g. edits 1→2→3 leave oldSecLevel 1 and newSecLevel 3.
                this.getPageCache().put("oldSecLevel", (String) changeSet[0].getOldValue());
            }
            String newValue = (String) changeSet[0].getNewValue();
            this.getPageCache().put("newSecLevel", newValue);
        }
    }

    /**
     * Swaps parent and org between the root and sub-level states when node type changes, caching
     * the state being left so that flipping back restores it. Switching to A stores the current
     * org and parent under subOrg and subParent, forces parent to 1020 and restores rootOrg.
     * Switching to B stores org under rootOrg and restores subParent and subOrg. A cached "0", or
     * a key never cached (null), sets the field to null; e.g. B with parent 55 switched to A
     * caches "55", and switching back to B restores 55.
     */
    private void setPluginOrderAndValue(ChangeData changeData) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        // 部分字段初始化设置
        DynamicObject dataEntity = model.getDataEntity();
        String newValue = (String) changeData.getNewValue();
        String customStyleStr = "";
        // 缓存当前组织与上级
        final String ROOT_ORG = "rootOrg";
        final String SUB_ORG = "subOrg";
        final String SUB_PARENT = "subParent";
        if (HRStringUtils.equals(newValue, "A")) {
            // 把当前的值缓存起来
            pageCache.put(SUB_ORG, String.valueOf(dataEntity.getLong("org.id")));
            pageCache.put(SUB_PARENT, String.valueOf(dataEntity.getLong("parent.id")));
            model.setValue("parent", 1020L);
            // 当前无值为true
            boolean isEmpty = HRStringUtils.equals(pageCache.get(ROOT_ORG), "0");
            model.setValue("org", isEmpty ? null : pageCache.get(ROOT_ORG));
        } else {
            pageCache.put(ROOT_ORG, String.valueOf(dataEntity.getLong("org.id")));
            // 当前无值为true
            boolean parentIsEmpty = HRStringUtils.equals(pageCache.get(SUB_PARENT), "0");
            boolean orgIsEmpty = HRStringUtils.equals(pageCache.get(SUB_ORG), "0");
            model.setValue("parent", parentIsEmpty ? null : pageCache.get(SUB_PARENT));
            model.setValue("org", orgIsEmpty ? null : pageCache.get(SUB_ORG));
            customStyleStr = CUSTOM_STYLE_STR;
        }
        // 动态修改字段样式
        Map<String, Object> data = new HashMap<>(4);
        data.put("cstyles", customStyleStr);
        // The empty cstyles sent for A clears the style that B applies.
        view.updateControlMetadata("parent", data);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only btnsave is handled here; other clicks reach only the superclass.
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            OperationStatus status = ((BaseView) this.getView()).getStatus();
            // Starts true, so a status other than EDIT or ADDNEW saves without any helper check.
            boolean isOperation = true;
            if (OperationStatus.EDIT == status) {
                this.getPageCache().put("OperationStatus", OperationStatus.EDIT.toString());
                isOperation = talentPoolMgtPubHelper.edit(this.getView(), this.getModel(), this);
            } else if (OperationStatus.ADDNEW == status) {
                this.getPageCache().put("OperationStatus", OperationStatus.ADDNEW.toString());
                isOperation = talentPoolMgtPubHelper.add(this.getView(), this.getModel());
            }
            // The save operation runs only when the helper's check returned true; false leaves the
            // form unsaved.
            if (isOperation) {
                this.getView().invokeOperation("save");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Post-operation handling, including after the save invoked from click, is delegated to
        // the helper.
        talentPoolMgtPubHelper.afterDoOperation(afterDoOperationEventArgs, this.getView(), this.getModel());
    }

    @Override
    public void afterCopyData(EventObject eo) {
        super.afterCopyData(eo);
        // Unlike afterCreateNewData, setOrgValue here receives the copied record's own org rather
        // than its parent's org.
        long orgID = this.getModel().getDataEntity().getLong("org.id");
        String nodeType = this.getModel().getDataEntity().getString("nodetype");
        LOGGER.info("afterCopyData.orgID:{},nodeType:{}", orgID, nodeType);
        Pair<Boolean, List<Long>> addPermItem = TalentPoolMgtPermHelper.getAllPermOrg("1VTQC/MT+XX11");
        LOGGER.info("afterCopyData.addPermItem.Left:{},Right:{}", addPermItem.getLeft(), addPermItem.getRight());
        // Type B copies repeat the create path's styling and parent selection; type A copies only
        // have their org value set.
        if (HRStringUtils.equals(nodeType, "B")) {
            // 更新上级目录的样式
            Map<String, Object> data = new HashMap<>();
            data.put("cstyles", CUSTOM_STYLE_STR);
            this.getView().updateControlMetadata("parent", data);
            talentPoolMgtPubHelper.setParentValue(this.getModel(), addPermItem);
        }
        talentPoolMgtPubHelper.setOrgValue(this.getModel(), addPermItem, orgID);
    }

    // 上级目录的自定义样式
    private final String CUSTOM_STYLE_STR = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbm9yZGVyOjAgIWltcG9ydGFudDtcbn0ifQ==";
}
