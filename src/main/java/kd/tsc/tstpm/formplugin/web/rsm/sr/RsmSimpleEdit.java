/*
 * Drives a resume entry form that has a simple mode and a complete mode, chosen by the
 * completemodeck flag. Before submit, it checks the phone, email and administrative division
 * fields. After submit, it builds a resume and a delivery record from the form and passes them to
 * AddResumeHandleService. If the save reports a repeat application, it caches the existing
 * application file id and opens the tstpm_repeatedapplyprompt modal; closing that modal with
 * "coverhisresume" writes the form data over the old resume. Property changes keep paired simple
 * and complete fields in sync through RsmConstants.SIMPLE_RSM_FIELD, recompute age from birthday
 * and toggle the simple panel.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.time.StopWatch;

public class RsmSimpleEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(RsmSimpleEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认职位
        RsmService.setPositionData(this.getView());
    }

    /**
     * Only a FormOperate with key "submit" is checked; cancelling here stops the submit whenever
     * validData has shown a tip.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        LOG.info("RsmSimpleEdit.beforeDoOperation.begin");
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate) args.getSource();
            if ("submit".equals(operate.getOperateKey())) {
                LOG.info("RsmSimpleEdit.beforeDoOperation.SUBMIT");
                if (!validData(this.getView(), this.getModel().getDataEntity())) {
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        LOG.info("RsmSimpleEdit.afterDoOperation.begin");
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if ("submit".equals(opKey)) {
            LOG.info("RsmSimpleEdit.afterDoOperation.SUBMIT");
            // Times the whole post-submit flow, including the save service call, and logs it in
            // milliseconds.
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            this.handlerAfterSubmit();
            stopWatch.stop();
            LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit use time:{}ms", stopWatch.getTime());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Reacts only to the repeat-application prompt that handlerSaveResult opened, and only to
        // its "coverhisresume" return; any other return leaves this form open and unchanged.
        if ("tstpm_repeatedapplyprompt".equals(closedCallBackEvent.getActionId())) {
            if ("coverhisresume".equals(closedCallBackEvent.getReturnData())) {
                // handlerSaveResult put this id in the page cache just before opening the prompt.
                String repeatAppFileIdStr = this.getPageCache().get("repeatAppFileId");
                boolean result = handlerAfterCoverHisRsm(repeatAppFileIdStr);
                if (!result) {
                    this.getView().showTipNotification(SrRsmKDString.updateFail());
                } else {
                    String tips = SrRsmKDString.updateSuccess();
                    // An empty cached value yields a null id for showAppFile rather than a parse
                    // error.
                    Long repeatAppFileId = HRStringUtils.isNotEmpty(repeatAppFileIdStr) ? Long.parseLong(repeatAppFileIdStr) : null;
                    RsmCommonHelper.showAppFile(this.getView(), repeatAppFileId, tips);
                    // Reset to "0" before closing, the same as after a successful new add in
                    // handlerSaveResult.
                    this.getPageCache().put("key_checkchange_cache", "0");
                    this.getView().close();
                }
            }
        }
    }

    /**
     * Returns false only when an id is given but no tspr_appfile row matches it. An empty id, an
     * application file without appres, or a missing AppResumeBo all return true without writing
     * anything, so the caller still reports success and closes.
     */
    private boolean handlerAfterCoverHisRsm(String repeatAppFileIdStr) {
        if (HRStringUtils.isNotEmpty(repeatAppFileIdStr)) {
            Long repeatAppFileId = Long.valueOf(repeatAppFileIdStr);
            // Only appres is read from the queried fields here.
            DynamicObject appFile = ResumeUtilsHelper.getServiceHelper("tspr_appfile").queryOne("id,isbinddelyrec," +
                            "highesteduschool,highesteducation,appres,modifier,modifytime,birthday,jobstatus,phone,email",
                    repeatAppFileId);
            if (appFile == null) {
                return false;
            }
            // A rsmId of 0 means the application file has no linked resume, so there is nothing to
            // cover.
            long rsmId = 0;
            DynamicObject rsm = appFile.getDynamicObject("appres");
            if (rsm != null) {
                rsmId = rsm.getLong("id");
            }
            if (rsmId != 0) {
                AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
                if (appResumeBo != null) {
                    //用当前的数据放在老简历上
                    DynamicObject dataEntity = this.getModel().getDataEntity();
                    //新简历
                    DynamicObject coverRsm = getRsm(dataEntity);
                    //老简历中设置一条新简历的数据
                    RsmCommonHelper.copyResume(coverRsm, appResumeBo.getRsm());
                    //新简历中的经验信息
                    setRsmExp(appResumeBo, dataEntity);
                    // Uses ResumeTypeEnum.FROM, matching the type passed on the normal submit
                    // path.
                    RsmCommonHelper.coverOldRsm(appResumeBo, ResumeTypeEnum.FROM);
                }
            }
        }
        return true;
    }

    private void handlerAfterSubmit() {
        LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.begin");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject deliveryDt = getDeliveryDy(dataEntity);
        DynamicObject rsm = getRsm(dataEntity);
        //来源于表单录入
        rsm.set("rsmsource", RsmSourceEnum.FORM.getCode());
        // An id of 0 marks a resume that has no key yet, so a new long id is generated. In
        // complete mode the rsm is the form's own data entity, so the id is also set on the form.
        if (rsm.getLong("id") == 0) {
            rsm.set("id", ID.genLongId());
        }

        // Bundles the resume with the delivery record built from the four channel fields.
        AppResumeBo resumeBo = new AppResumeBo(rsm, deliveryDt);
        setRsmExp(resumeBo, dataEntity);

        //进行添加简历
        AddResumeHandleService addResumeHandleService = new AddResumeHandleService();
        Long positionId = dataEntity.getLong("positionid");
        LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.positionId:[{}]", positionId);
        // The position comes from the form's positionid, which afterCreateNewData fills with a
        // default.
        DynamicObject positionDt = RsmPositionHelper.queryOneById(positionId);
        //处理简历
        SaveCandidateResult saveCandidateResult = addResumeHandleService.handle(resumeBo, positionDt, Boolean.TRUE, ResumeTypeEnum.FROM);
        handlerSaveResult(saveCandidateResult);
        LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.end");
    }

    private void handlerSaveResult(SaveCandidateResult saveCandidateResult) {
        // A failed save is treated as a repeat application; the returned application file id is
        // what the prompt can cover.
        if (!saveCandidateResult.isSuccess()) {
            String repeatAppFileId = String.valueOf(saveCandidateResult.getAppFileId());
            if (HRStringUtils.isNotEmpty(repeatAppFileId)) {
                FormShowParameter repeatApplyTipParameter = new FormShowParameter();
                repeatApplyTipParameter.setFormId("tstpm_repeatedapplyprompt");
                //弹窗
                repeatApplyTipParameter.getOpenStyle().setShowType(ShowType.Modal);
                //是否显示标题栏
                repeatApplyTipParameter.setShowTitle(false);
                //弹窗的回调
                repeatApplyTipParameter.setCloseCallBack(new CloseCallBack(this, "tstpm_repeatedapplyprompt"));
                //传递参数
                repeatApplyTipParameter.setCustomParam("repeatAppFileId", repeatAppFileId);
                // Cached as well as passed as a custom parameter, because closedCallBack reads it
                // back from the page cache.
                this.getPageCache().put("repeatAppFileId", repeatAppFileId);
                //展示卡片
                this.getView().showForm(repeatApplyTipParameter);
            }
        } else {
            // The blacklist check on the standard resume id only chooses which success message is
            // shown.
            boolean isBlackList = BlacklistHelper.isBlacklist(saveCandidateResult.getStdRsmId());
            String tipMsg = isBlackList ? SrRsmKDString.addNewSuccessBlackList() : SrRsmKDString.addNewSuccess();
            RsmCommonHelper.showAppFile(this.getView(), saveCandidateResult.getAppFileId(), tipMsg);
            this.getPageCache().put("key_checkchange_cache", "0");
            this.getView().close();
        }
    }

    /**
     * 设置经验信息
     */
    private void setRsmExp(AppResumeBo resumeBo, DynamicObject dataEntity) {
        // Experience entries are added only in complete mode and are read from the page cache by
        // RsmService.
        boolean isCompleteMode = dataEntity.getBoolean("completemodeck");
        if (isCompleteMode) {
            RsmService.handlerRsmExpInfo(resumeBo, this.getView().getPageCache());
        }
    }

    /**
     * Simple mode copies only properties whose name appears as a value in SIMPLE_RSM_FIELD; every
     * other property stays at the empty object's default.
     */
    private static DynamicObject getRsm(DynamicObject dataEntity) {
        boolean isCompleteMode = dataEntity.getBoolean("completemodeck");
        if (isCompleteMode) {
            return dataEntity;
        } else {
            DynamicObject rsmDy = ResumeUtilsHelper.getServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
            DataEntityPropertyCollection depc = dataEntity.getDataEntityType().getProperties();
            for (IDataEntityProperty idep : depc) {
                String name = idep.getName();
                //只复制需要的字段
                if (RsmConstants.SIMPLE_RSM_FIELD.containsValue(name)) {
                    rsmDy.set(name, dataEntity.get(name));
                }
            }
            return rsmDy;
        }
    }

    /**
     * The ids are read in one order but passed to generateDeliveryDt as media, application method,
     * acquisition method, then channel name.
     */
    private static DynamicObject getDeliveryDy(DynamicObject dataEntity) {
        Long resacqmthdId = dataEntity.getLong("resacqmthd.id");
        Long recruchnlnmId = dataEntity.getLong("recruchnlnm.id");
        Long recruchnlMediaId = dataEntity.getLong("recruchnlmedia.id");
        Long appmthdId = dataEntity.getLong("appmthd.id");
        return AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
    }

    /**
     * Checks run in a chain, and each later check runs only while the tip is still empty, so at
     * most one message is shown. Complete mode checks phone/email and the administrative division,
     * while simple mode checks sphone/semail and skips the division check.
     */
    private static boolean validData(IFormView view, DynamicObject dataEntity) {
        LOG.info("RsmSimpleEdit.beforeDoOperation.validData.Begin");
        String tips = "";
        if (dataEntity.getBoolean("completemodeck")) {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        } else {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "sphone", "semail");
        }
        if (HRStringUtils.isEmpty(tips)) {
            //国内国外手机号校验 && 邮箱校验
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isEmpty(tips)) {
            if (dataEntity.getBoolean("completemodeck")) {
                //国内行政区划校验
                tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
            }
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            view.showTipNotification(tips);
            return false;
        }
        LOG.info("RsmSimpleEdit.beforeDoOperation.validData.Success");
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        String displayName = args.getProperty().getDisplayName().getLocaleValue();
        String entityName = this.getView().getEntityId();
        // Display names of changed fields are cached per entity id, except for fields listed in
        // NOT_CHECK_FIELD.
        if (!RsmConstants.NOT_CHECK_FIELD.contains(propName)) {
            ResumeUtilsHelper.cacheChangeDisplayName(displayName, this.getView().getPageCache(), entityName);
        }
        switch (propName) {
            case "birthday":
            case "sbirthday":
                // Both birthday fields share one handler, which writes the value back to both.
                handlerBirthdayChange((Date)args.getChangeSet()[0].getNewValue());
                break;
            case "partwt":
                RsmHelper.handlerPartwtChange((Date)args.getChangeSet()[0].getNewValue(), this.getView());
                break;
            case "completemodeck":
                onCompleteModeChange(args);
                break;
            default:
                // Any other field goes to the simple/complete mirroring in handlerOtherChange.
                this.handlerOtherChange(propName);
                break;
        }

    }

    /**
     * 完整模式切换
     */
    private void onCompleteModeChange(PropertyChangedArgs args) {
        // A null new value counts as false, so the simple panel is shown.
        boolean isCompleteMode = Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue());
        // 显示简易面板
        RsmCommonHelper.showSimpleRsm(this.getView(), !isCompleteMode);
    }

    private void handlerOtherChange(String propName) {
        //通用的转换
        Object fieldKey = RsmConstants.SIMPLE_RSM_FIELD.get(propName);
        if (null != fieldKey) {
            IDataModel model = this.getModel();
            model.setValue(String.valueOf(fieldKey), model.getValue(propName));
        } else {
            Object propVal = ResumeUtilsHelper.getKeyByValue(RsmConstants.SIMPLE_RSM_FIELD, propName);
            if (null != propVal) {
                IDataModel model = this.getModel();
                model.setValue(String.valueOf(propVal), model.getValue(propName));
            }
        }
    }

    private void handlerBirthdayChange(Date birthday) {
        //自动计算年龄
        IDataModel model = this.getModel();
        // All writes happen between beginInit and endInit, the model's initialization mode, and
        // the view is then refreshed explicitly field by field.
        model.beginInit();
        Object age = null;
        // A null birthday leaves age null, which clears both age fields.
        if (null != birthday) {
            age = ResumeAnalysisHelper.calculateAge(birthday);
        }
        model.setValue("age", age);
        model.setValue("sage", age);
        model.setValue("birthday", birthday);
        model.setValue("sbirthday", birthday);
        // propbirthday is set here but not refreshed with updateView below.
        model.setValue("propbirthday", birthday);
        model.endInit();
        IFormView view = this.getView();
        view.updateView("age");
        view.updateView("sage");
        view.updateView("birthday");
        view.updateView("sbirthday");
    }

}
