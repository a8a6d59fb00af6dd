/*
 * Backs the edit form for dated entries of a standard resume: education (tstpm_stdeduexp), project
 * (tstpm_stdprjexp) and work (tstpm_stdworkexp) experience rows. A new row is tied to its resume
 * through the "id" passed by the opener. Start and end dates are handed to RsmHelper whenever
 * either one changes. Before any operation the parent view's resume status is checked first. On
 * save, an existing row that matches its stored copy is closed as saved without being written, and
 * when both dates are set the end date is checked and a duration is written. After a successful
 * save, the header template page found through the grandparent view's cache is refreshed and this
 * form closes.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardEducationExpDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardProjectExpDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardWorkExpDataHelper;
import kd.tsc.tstpm.business.infrastructure.utils.ResumeUtil;
import kd.tsc.tstpm.common.constants.TSTPMStdRsmBizAppConstants;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeEntryFieldEnum;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.StringUtils;

public class StdRsmEntryEdit extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(StdRsmEntryEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取简历id
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object stdRsmIdObj = formShowParameter.getCustomParam("id");
        // The value is converted through toString, so a String "1024" or a Long 1024 both give
        // 1024L; with no id passed, stdrsm is set to null.
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        this.getModel().setValue("stdrsm", stdRsmId);
    }

    @Override
    public void afterBindData(EventObject e) {
        ResumeUtil.setPromptInfo(this.getView());
        // The containsProperty guard lets entry types without an ishitherto field skip this step.
        // When the flag is true the end date is disabled and cleared, so the row carries no end
        // date; when it is false the field stays editable.
        if (this.getModel().getDataEntity().containsProperty("ishitherto")) {
            this.getView().setEnable(!this.getModel().getDataEntity().getBoolean("ishitherto"), "endingdate");
            if (this.getModel().getDataEntity().getBoolean("ishitherto")) {
                this.getModel().setValue("endingdate", null);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 根据字段标识处理逻辑
        String name = e.getProperty().getName();
        //结束时间 开始时间
        if ("endingdate".equals(name)) {
            // 当前字段发生变动的数据包
            Date endingDate = (Date) e.getChangeSet()[0].getNewValue();
            //开始时间
            Date startDate = this.getModel().getDataEntity().getDate("startdate");
            RsmHelper.setDataControlMinMax(startDate, endingDate, this.getView());
            //开始时间
        } else if ("startdate".equals(name)) {
            // 当前字段发生变动的数据包
            Date startDate = (Date) e.getChangeSet()[0].getNewValue();
            //结束时间
            Date endingDate = this.getModel().getDataEntity().getDate("endingdate");
            RsmHelper.setDataControlMinMax(startDate, endingDate, this.getView());
            //学校名称变更
        } else if (StringUtils.equals("schoolname", name)) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            // Clearing the school leaves newValue null, which is then compared as id 0.
            long id = newValue == null ? 0L : newValue.getLong("id");
            TextEdit othschname = this.getControl("othschname");
            // othschname is required only while the selected school's id equals
            // TSTPMStdRsmBizAppConstants.OTHER_SCHOOL_ID; any other pick makes it optional again.
            if (TSTPMStdRsmBizAppConstants.OTHER_SCHOOL_ID.equals(id)) {
                othschname.setMustInput(Boolean.TRUE);
            } else {
                othschname.setMustInput(Boolean.FALSE);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        // Status and resume id come from the parent view's show parameters, not this form's, and
        // are checked for every operation, not only save. A non-empty message from
        // ResumeValidateHelper closes this page and the parent's parent with an error notification
        // and cancels the operation, so nothing below runs.
        FormShowParameter parameter = this.getView().getParentView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long) parameter.getCustomParam("id");
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view,
                    view.getParentView().getParentView(), validate);
            args.setCancel(true);
            return;
        }

        Date startDate = this.getModel().getDataEntity().getDate("startdate");
        Date endingDate = this.getModel().getDataEntity().getDate("endingdate");
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            //学校经历
            String changePageName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            // The entity type name picks which stored record to compare against; any other type
            // skips the comparison and saves normally.
            if (HRStringUtils.equals(changePageName, "tstpm_stdeduexp")) {
                // The id is converted through its string form; a row not yet saved has id 0 and
                // goes through a normal save without comparison.
                long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                if (id != 0L) {
                    DynamicObject stdEduExp = StandardEducationExpDataHelper.findStdEduExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties =
                            this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    // Every property of the entity type is compared between the form and the
                    // stored copy. The loop stops at the first one that
                    // ResumeDyUtil.isValueChanged reports as changed, so flag ends true only if
                    // some property differs; an empty property collection counts as unchanged.
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        logger.info("StdRsmEntryEdit.beforeDoOperation.property.name:{}", name);
                        //值没有发生变化
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdEduExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue,oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    // With no change, the save is cancelled but reported as successful, and the
                    // model is marked clean before close so that closing sees no pending edits.
                    // The method does not return here, so the date handling below still runs.
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ResumeUtil_2", "tsc-tstpm-formplugin", new Object[0]));
                        this.getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }


            } else if (HRStringUtils.equals(changePageName, "tstpm_stdprjexp")) {
                // Same unchanged-save shortcut as for education, but compared against the stored
                // project experience.
                long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                if (id != 0L) {
                    DynamicObject stdPrjExp = StandardProjectExpDataHelper.findStdPrjExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties =
                            this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        //值没有发生变化
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdPrjExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue,oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ResumeUtil_2", "tsc-tstpm-formplugin", new Object[0]));
                        this.getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }

            } else if (HRStringUtils.equals(changePageName, "tstpm_stdworkexp")) {
                // Same shortcut again, this time compared against the stored work experience.
                long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                if (id != 0L) {
                    DynamicObject stdWorkExp = StandardWorkExpDataHelper.findStdWorkExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties =
                            this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        //值没有发生变化
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdWorkExp.get(name);
                        flag = ResumeDyUtil.isValueChanged(newValue,oldValue);
                        if (flag) {
                            break;
                        }
                    }
                    if (!flag) {
                        args.setCancel(Boolean.TRUE);
                        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "ResumeUtil_2", "tsc-tstpm-formplugin", new Object[0]));
                        this.getModel().setDataChanged(false);
                        this.getView().close();
                    }
                }

            }
        }
        //两个时间都不为空
        if (null != startDate && null != endingDate) {
            // Runs for every operation, not only save, and only when both dates are set.
            // checkEndingDate shows the field tip and a notification, and the operation is
            // cancelled when ResumeUtil.comPareDate rejects the pair.
            this.checkEndingDate(startDate, endingDate, Boolean.TRUE);
            if (!ResumeUtil.comPareDate(startDate, endingDate)) {
                args.setCancel(Boolean.TRUE);
            }
            // The duration is computed and written even when the operation was just cancelled.
            // ResumeEntryFieldEnum maps this form's id to the field that stores it; an empty
            // mapping means nothing is written.
            int totalDay = ResumeUtil.calculateDuration(startDate, endingDate);
            String field = ResumeEntryFieldEnum.getFieldKeyByPageKey(this.getView().getFormShowParameter().getFormId());
            if (HRStringUtils.isNotEmpty(field)) {
                this.getModel().setValue(field, totalDay);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            // The refresh runs only when the save reports at least one successful primary key; a
            // failed save keeps the form open.
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            if (successPkIds != null && successPkIds.size() > 0) {
                Long stdRsmId =
                        Long.valueOf(this.getModel().getDataEntity().getLong("stdrsm"));
                // The header template's page id is cached on the grandparent view under
                // tstpm_head_templatepageid. That view is asked to refresh, and sendFormAction
                // passes its pending actions out with this view's response before this form
                // closes.
                String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tstpm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                this.getView().close();
            }
        }
    }

    /**
     * Called from beforeDoOperation with isShowTip true. When ResumeUtil.comPareDate rejects the
     * pair, an error tip is put on endingdate and, if isShowTip is set, a notification asks the
     * user to fix it; otherwise a success tip on endingdate is shown in place of the error.
     */
    private void checkEndingDate(Date startDate, Date endingDate, Boolean isShowTip) {
        Boolean startDateIsBeforeEndingDate = ResumeUtil.comPareDate(startDate, endingDate);
        if (!startDateIsBeforeEndingDate) {
            this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("结束时间必须大于等于开始时间", "StdRsmEntryEdit_0", "tsc-tstpm-formplugin", new Object[0]), "endingdate"));
            if (isShowTip) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“结束时间”。", "StdRsmEntryEdit_1", "tsc-tstpm-formplugin", new Object[0]));
            }
        } else {
            FieldTip fieldTip = new FieldTip();
            fieldTip.setFieldKey("endingdate");
            fieldTip.setSuccess(Boolean.TRUE);
            this.getView().showFieldTip(fieldTip);
        }
    }
}
