/*
 * Backs a resume entry form that has a simple and a complete layout, switched by the
 * "completemodeck" flag. Before the "submit" operation it checks phone, email and, in complete
 * mode, the administrative division, and cancels the submit on the first problem. After the submit
 * it builds an AppResumeBo from the form and the delivery fields and saves it against the chosen
 * position. A failed save stores the repeated application file id in the page cache and opens a
 * modal prompt, whose close callback can copy the form's resume over that file's existing resume.
 * Field changes keep the paired simple and complete fields in step, keep the birthday and age
 * fields in sync, and record the display names of changed fields.
 */
package kd.tsc.tstpm.formplugin.web.arf;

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

public class ARFRsmSimpleEdit extends HRDataBaseEdit {

	private static final Log LOG = LogFactory.getLog(ARFRsmSimpleEdit.class);

	@Override
	public void afterCreateNewData(EventObject ee) {
		// Position data is filled into the view as soon as a new record is created, before the
		// user edits anything.
		RsmService.setPositionData(getView());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		LOG.info("RsmSimpleEdit.beforeDoOperation.begin");
		// Only FormOperate sources carry an operate key, so other operation sources pass through
		// unchecked.
		if(args.getSource() instanceof FormOperate) {
			FormOperate operate = (FormOperate) args.getSource();
			if("submit".equals(operate.getOperateKey())) {
				LOG.info("RsmSimpleEdit.beforeDoOperation.SUBMIT");
				// A false result cancels the submit, so afterDoOperation never reaches
				// handlerAfterSubmit for data that fails validation.
				if(!validData(getView(),getModel().getDataEntity())) {
					args.setCancel(true);
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		LOG.info("RsmSimpleEdit.afterDoOperation.begin");
		if ("submit".equals(args.getOperateKey())) {
			this.handlerAfterSubmit();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Only the repeated-application prompt, closed with "coverhisresume", triggers the
		// overwrite; any other return data leaves the form open and unchanged.
		if ("tstpm_repeatedapplyprompt".equals(closedCallBackEvent.getActionId()) && "coverhisresume".equals(closedCallBackEvent.getReturnData())){
			//取消提交，更新原始简历
			String repeatAppFileIdStr = this.getPageCache().get("repeatAppFileId");
			boolean result = handlerAfterCoverHisRsm(repeatAppFileIdStr);
			if (!result){
				getView().showTipNotification(SrRsmKDString.updateFail());
			}else{
				String tips = SrRsmKDString.updateSuccess();
				// An empty cached id is passed on as null rather than parsed.
				Long repeatAppFileId = HRStringUtils.isNotEmpty(repeatAppFileIdStr) ? Long.valueOf(repeatAppFileIdStr) : null;
				RsmCommonHelper.showAppFile(getView(),repeatAppFileId, tips);
				// The cache entry is set to "0" before close() so that it holds that value when
				// the view closes.
				this.getPageCache().put("key_checkchange_cache","0");
				this.getView().close();
			}
		}
	}

	/**
	 * Returns false only when no application file matches the id; an empty id, a file with no
	 * linked resume, or a missing resume BO all still return true without changing anything.
	 */
	private boolean handlerAfterCoverHisRsm(String repeatAppFileIdStr){
		//1.取当前repeatAppFileIdStr对应应聘档案
		if (HRStringUtils.isNotEmpty(repeatAppFileIdStr)) {
			Long repeatAppFileId = Long.valueOf(repeatAppFileIdStr);
			DynamicObject appFile = ResumeUtilsHelper.getServiceHelper("tspr_appfile").queryOne("id,isbinddelyrec,highesteduschool,highesteducation,appres,modifier,modifytime,birthday,jobstatus,phone,email", repeatAppFileId);
			if (appFile == null){
				return false;
			}
			//2.取当前简历对象
			long rsmId =0L;
			DynamicObject rsm = appFile.getDynamicObject("appres");
			if (rsm!=null) {
				rsmId = rsm.getLong("id");
			}
			if (rsmId !=0L) {
				//3.将当前简历信息覆盖到对应简历
				AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
				if (appResumeBo!=null) {
					DynamicObject dataEntity = this.getModel().getDataEntity();
					// The resume data is built the same way as on submit, so in simple mode only
					// the mapped simple fields are copied over the old resume.
					DynamicObject coverRsm = getRsm(dataEntity);
					RsmCommonHelper.copyResume(coverRsm, appResumeBo.getRsm());
					setRsmExp(appResumeBo,dataEntity);
					//4.覆盖原简历
					RsmCommonHelper.coverOldRsm(appResumeBo, ResumeTypeEnum.FROM);
				}
			}
		}
		return true;
	}

	private void handlerAfterSubmit() {
		LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.begin");
		//转换为Bo
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObject deliveryDt = getDeliveryDy(dataEntity);
		DynamicObject rsm = getRsm(dataEntity);
		// The source is set on every submit; in complete mode this object is the form's own data
		// entity, so the form data changes as well.
		rsm.set("rsmsource", RsmSourceEnum.FORM.getCode());//简历来源
		// A new resume has id 0, so it is given a generated id before it is wrapped in the BO.
		if (rsm.getLong("id") == 0) {
			rsm.set("id", ID.genLongId());
		}
		AppResumeBo resumeBo = new AppResumeBo(rsm, deliveryDt);
		setRsmExp(resumeBo,dataEntity);

		AddResumeHandleService addResumeHandleService = new AddResumeHandleService();
		Long positionId = dataEntity.getLong("positionid");
		LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.positionId:[{}]",positionId);
		// The position is read from the "positionid" value and passed to the handler together with
		// the resume and delivery data.
		DynamicObject positionDt = RsmPositionHelper.queryOneById(positionId);
		SaveCandidateResult saveCandidateResult = addResumeHandleService.handle(resumeBo,positionDt, Boolean.TRUE,ResumeTypeEnum.FROM);
		handlerSaveResult(saveCandidateResult);
		LOG.info("RsmSimpleEdit.afterDoOperation.handlerAfterSubmit.end");
	}

	private void handlerSaveResult(SaveCandidateResult saveCandidateResult) {
		// An unsuccessful result is treated as a repeated application: its app file id is kept in
		// the page cache so closedCallBack can find it after the modal prompt closes.
		if (!saveCandidateResult.isSuccess()){
			String repeatAppFileId = String.valueOf(saveCandidateResult.getAppFileId());
			if (HRStringUtils.isNotEmpty(repeatAppFileId)){
				FormShowParameter repeatApplyTipParameter = new FormShowParameter();
				repeatApplyTipParameter.setFormId("tstpm_repeatedapplyprompt");
				repeatApplyTipParameter.getOpenStyle().setShowType(ShowType.Modal);
				repeatApplyTipParameter.setShowTitle(false);
				repeatApplyTipParameter.setCloseCallBack(new CloseCallBack(this, "tstpm_repeatedapplyprompt"));
				repeatApplyTipParameter.setCustomParam("repeatAppFileId",repeatAppFileId);
				this.getPageCache().put("repeatAppFileId",repeatAppFileId);
				this.getView().showForm(repeatApplyTipParameter);
			}
		}else {
			// On success the message depends on whether the standard resume id is blacklisted,
			// then the new app file is shown and this form is closed.
			boolean isBlackList = BlacklistHelper.isBlacklist(saveCandidateResult.getStdRsmId());
			String tipMsg = isBlackList ? SrRsmKDString.addNewSuccessBlackList():SrRsmKDString.addNewSuccess();
			RsmCommonHelper.showAppFile(getView(),saveCandidateResult.getAppFileId(), tipMsg);
			this.getPageCache().put("key_checkchange_cache", "0");
			this.getView().close();
		}
	}


	/**
	 *设置工作经历
	 */
	private void setRsmExp(AppResumeBo resumeBo, DynamicObject dataEntity) {
		// Work experience is only taken from the page cache in complete mode; simple mode carries
		// no experience rows.
		if(dataEntity.getBoolean("completemodeck")) {
			RsmService.handlerRsmExpInfo(resumeBo, getView().getPageCache());
		}
	}

	/**
	 * 获取完整简历
	 */
	private static DynamicObject getRsm(DynamicObject dataEntity) {
		// In complete mode the form entity itself serves as the resume, so later changes to the
		// returned object change the form data.
		if(dataEntity.getBoolean("completemodeck")) {
			return dataEntity;
		}
		DynamicObject rsmDy = ResumeUtilsHelper.getServiceHelper("tstpm_srrsm").generateEmptyDynamicObject();
		DataEntityPropertyCollection depc = dataEntity.getDataEntityType().getProperties();
		for (IDataEntityProperty idep : depc) {
			String name = idep.getName();
			// In simple mode only properties whose names appear as values in SIMPLE_RSM_FIELD are
			// copied into a fresh "tstpm_srrsm" object; every other field stays at the empty
			// object's defaults.
			if(RsmConstants.SIMPLE_RSM_FIELD.containsValue(name)) {
				rsmDy.set(name, dataEntity.get(name));
			}
		}
		return rsmDy;
	}

	/**
	 * 获取投递信息
	 */
	private static DynamicObject getDeliveryDy(DynamicObject dataEntity) {
		Long resacqmthdId = dataEntity.getLong("resacqmthd.id");
		Long recruchnlnmId = dataEntity.getLong("recruchnlnm.id");
		Long recruchnlMediaId = dataEntity.getLong("recruchnlmedia.id");
		Long appmthdId = dataEntity.getLong("appmthd.id");
		// The four base-data ids are read in one order but passed as media, application method,
		// acquisition method, then channel name.
		return AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
	}

	/**
	 * 数据校验
	 */
	private static boolean validData(IFormView view,DynamicObject dataEntity){
		LOG.info("RsmSimpleEdit.beforeDoOperation.validData.Begin");
		String tips = "";
		// Complete mode checks the "phone"/"email" fields and simple mode checks
		// "sphone"/"semail".
		if(dataEntity.getBoolean("completemodeck")) {
			tips = RsmCommonHelper.checkPhoneEmail(dataEntity,view,"phone","email");
		}else {
			tips = RsmCommonHelper.checkPhoneEmail(dataEntity,view,"sphone","semail");
		}
		// Each later check runs only while no earlier check has produced a tip, so the user sees
		// just the first problem found.
		if(HRStringUtils.isEmpty(tips)){
			tips = RsmCommonHelper.validPhoneEmail(dataEntity,view);
		}
		if (HRStringUtils.isEmpty(tips) && dataEntity.getBoolean("completemodeck")) {
			tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
		}
		if (HRStringUtils.isNotEmpty(tips)) {
			view.showTipNotification(tips);
			return false;
		}
		LOG.info("RsmSimpleEdit.beforeDoOperation.validData.Success");
		return true;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs ee) {
		String propName = ee.getProperty().getName();
		String displayName = ee.getProperty().getDisplayName().getLocaleValue();
		String entityName = this.getView().getEntityId();
		// Fields listed in NOT_CHECK_FIELD are left out of the cached changed-field display names.
		if (!RsmConstants.NOT_CHECK_FIELD.contains(propName)){
			ResumeUtilsHelper.cacheChangeDisplayName(displayName, getView().getPageCache(), entityName);
		}
		switch (propName) {
			case "birthday":
			case "sbirthday":
				// Both birthday fields go through the same handler, which writes the new date to
				// both so the two layouts agree.
				handlerBirthdayChange((Date)ee.getChangeSet()[0].getNewValue());
				break;
			case "partwt":
				// Only the first entry of the change set is read, which matches a single-field
				// change on a header field.
				RsmHelper.handlerPartwtChange((Date)ee.getChangeSet()[0].getNewValue(),getView());
				break;
			case "completemodeck":
				onCompleteModeChange(ee);
				break;
			default:
				// Any field without its own case is mirrored to its paired field through
				// SIMPLE_RSM_FIELD.
				handlerOtherChange(propName);
				break;
		}
	}

	private void onCompleteModeChange(PropertyChangedArgs ee) {
		boolean isCompleteMode = Boolean.TRUE.equals(ee.getChangeSet()[0].getNewValue());
		// The flag is inverted because the helper is told whether to show the simple layout, which
		// is the opposite of complete mode.
		RsmCommonHelper.showSimpleRsm(getView(), !isCompleteMode);
	}

	private void handlerOtherChange(String propName) {
		// SIMPLE_RSM_FIELD is read in both directions: if the changed name is a key, its value
		// names the target field; otherwise a reverse lookup finds the key whose value is the
		// changed name. For example, with a mapping "a" to "b", changing "a" copies into "b" and
		// changing "b" copies into "a".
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
		IDataModel model = this.getModel();
		// beginInit keeps these setValue calls from raising further property-changed events, which
		// would otherwise re-enter the birthday case for "birthday" and "sbirthday".
		model.beginInit();
		Object age = null;
		// A cleared birthday leaves age null, so both age fields are cleared too.
		if (null != birthday) {
			age = ResumeAnalysisHelper.calculateAge(birthday);
		}
		model.setValue("age", age);
		model.setValue("sage", age);
		model.setValue("birthday", birthday);
		model.setValue("sbirthday", birthday);
		model.setValue("propbirthday", birthday);
		// Values set during init are not pushed to the client, so the affected controls are
		// refreshed one by one below; "propbirthday" is set but not refreshed.
		model.endInit();
		IFormView view = this.getView();
		view.updateView("age");
		view.updateView("sage");
		view.updateView("birthday");
		view.updateView("sbirthday");
	}
}
