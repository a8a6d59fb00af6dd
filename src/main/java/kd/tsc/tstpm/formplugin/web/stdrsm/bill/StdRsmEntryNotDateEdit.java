/*
 * Backs the edit form for resume entries without a date range: language ability (tstpm_stdlangabl)
 * and relation work (tstpm_stdrelationwork). A new row takes its resume id from the opener's "id"
 * parameter, and a stored zero language score is shown blank. Before any operation the parent
 * view's resume status is validated. On save, an existing row identical to its stored copy is
 * closed as saved without being written. A successful save refreshes the header template page and
 * closes this form, and phone entries get a format tip both on change and on the save button.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardLangAblDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardRelationWorkDataHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.StringUtils;

public class StdRsmEntryNotDateEdit extends HRCoreBaseBillEdit {


    private static final Log logger = LogFactory.getLog(StdRsmEntryNotDateEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        //获取简历id
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object stdRsmIdObj = formShowParameter.getCustomParam("id");
        // As in the dated entry form, the id is converted through toString, so "1024" or 1024L
        // both give 1024L, and a missing id leaves stdrsm null.
        Long stdRsmId = stdRsmIdObj == null ? null : Long.parseLong(stdRsmIdObj.toString());
        this.getModel().setValue("stdrsm", stdRsmId);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String formId = this.getView().getFormShowParameter().getFormId();
        // The score cleanup applies only to the language ability form; every other form id skips
        // it.
        if(StringUtils.equals("tstpm_stdlangabl",formId)){
            //语种能力 语言考试总分
            Object langScore = this.getModel().getDataEntity().get("langcertscore");
            logger.info("StdRsmEntryNotDateEdit.beforeBindData.langScore:{}",langScore);
            // compareTo ignores scale, so stored values 0, 0.0 and 0.00 are all cleared to show an
            // empty score, while 0.5 is kept; BigDecimal.equals would not match 0.00 against ZERO.
            // A value whose text is not numeric would throw here.
            if(langScore != null && new BigDecimal(langScore.toString()).compareTo(BigDecimal.ZERO) == 0){
                this.getModel().setValue("langcertscore", null);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        // Same status gate as the dated entry form: a non-empty message from ResumeValidateHelper
        // closes this page and its grandparent with an error and cancels any operation, not only
        // save.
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
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            String changePageName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            // Existing rows (id not 0) are compared property by property with the stored record,
            // and the loop stops at the first change that ResumeDyUtil.isValueChanged reports. If
            // no property differs, the save is cancelled, success is shown, the model is marked
            // clean and the form closes. New rows with id 0 save normally.
            if (HRStringUtils.equals(changePageName, "tstpm_stdlangabl")) {
                long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                if (id != 0L) {
                    DynamicObject stdLangAbl = StandardLangAblDataHelper.findStdEduExp(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties =
                            this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        logger.info("StdRsmEntryNotDateEdit.beforeDoOperation.property.name:{}", name);
                        //值没有发生变化
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdLangAbl.get(name);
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
                    return;
                }
            } else if (HRStringUtils.equals(changePageName, "tstpm_stdrelationwork")) {
                // Same shortcut for relation work, compared against the record found by
                // StandardRelationWorkDataHelper.
                long id = Long.parseLong(String.valueOf(this.getModel().getValue("id")));
                if (id != 0L) {
                    DynamicObject stdRelationWork = StandardRelationWorkDataHelper.findStdRelationWork(id);
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    DataEntityPropertyCollection properties =
                            this.getModel().getDataEntity().getDynamicObjectType().getProperties();
                    boolean flag = false;
                    for (IDataEntityProperty property : properties) {
                        String name = property.getName();
                        //值没有发生变化
                        Object newValue = dataEntity.get(name);
                        Object oldValue = stdRelationWork.get(name);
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
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            // Only a save with at least one successful primary key refreshes the header template
            // view, whose page id is cached on the grandparent under tstpm_head_templatepageid;
            // sendFormAction carries that refresh out with this response before the form closes.
            if (successPkIds != null && successPkIds.size() > 0) {
                Long stdRsmId =
                        Long.valueOf(this.getModel().getDataEntity().getLong("stdrsm"));
                String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tstpm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                this.getView().close();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if ("phone".equals(propName)) {
            // The phone is read from the model after the change. A blank value is accepted, and a
            // non-blank one that ResumeAnalysisHelper.checkPhone rejects gets an error tip on the
            // field without the edit being undone.
            String relationPhone = this.getModel().getDataEntity().getString("phone");
            if (StringUtils.isNotBlank(relationPhone) && !ResumeAnalysisHelper.checkPhone(relationPhone)) {
                String relationTip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(relationTip, "phone"));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Only the bar_save toolbar item is handled here; every other item returns at once.
        if( !HRStringUtils.equals(key,"bar_save")){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // A null property means the form has no phone field, so the check is skipped there.
        IDataEntityProperty property = this.getModel().getProperty("phone");
        if(property != null){
            String phone = dataEntity.getString("phone");
            // Repeats the propertyChanged check at save time, which also covers numbers that never
            // raised a change event; it only shows a tip and does not stop the save.
            if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
                String tip = SrRsmKDString.phoneError();
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(tip,"phone" ));
            }
        }
    }
}
