/*
 * Controls a resume update form. On creation it loads the resume data, moves to the
 * "anchor_preinfo" anchor and puts the personal-info, job-intention and self-evaluation sections
 * into non-edit mode. For personal info and job intention, "edit" stores a snapshot of the data
 * entity in the page cache under the panel key, and "save" or a cancel with no pending prompt
 * removes it and leaves edit mode. Self-evaluation also caches a snapshot on edit and removes it
 * on save or such a cancel, but its cancel returns it to non-edit mode only through
 * checkInfoChange. The add buttons open child experience forms, and their close callbacks reload
 * the matching content panel. Message-box replies are matched by callback id and acted on only
 * when the answer is Yes. Submit is validated first, confirmed afterwards, and then performed and
 * followed by a refresh of the parent view.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import java.util.Date;
import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmUpdateService;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * @Description 直接人才简历更新表单插件
 */
public class RsmUpdateEdit extends HRDataBaseEdit implements UploadListener {

	private static final Log LOG = LogFactory.getLog(RsmUpdateEdit.class);


	/**
	 * 注册按钮及上传控件监听
	 *
	 * @param eventObject
	 */
	@Override
	public void registerListener(EventObject eventObject) {

		// 简历更新标题 按钮
		this.addClickListeners("btn_addeduexp", "btn_addworkexp", "btn_addprjexp", "iconopenclose", "btn_addworkrelaexp","btn_addlangexp","btn_uploadrsmlocal");
		// These bars raise item keys such as "bar_peredit", "bar_jobintentionsave" and
		// "bar_selfcancel", which itemClick dispatches.
		this.addItemClickListeners("bar_per", "bar_self", "bar_jobintention");
		// 【个人简历】上传按钮
		Vector iconUploadResume = this.getControl("iconuploadresume");
		iconUploadResume.addUploadListener(this);
		// 解析简历按钮
		Label uploadResume = this.getControl("uploadresume");
		// Both upload controls report to the same afterUpload handler, so the two upload paths are
		// handled identically.
		uploadResume.addUploadListener(this);

	}

	/**
	 * 打开查看/编辑时，触发该事件，给控件填充简历数据
	 *
	 * @param eventObject
	 */
	@Override
	public void afterCreateNewData(EventObject eventObject) {
		// The resume data is loaded before the section buttons are switched off, so every section
		// opens read-only over the loaded values.
		RsmUpdateService.initRsmData(this.getView());
		RsmUpdateService.loadAnchor(this.getView(), "anchor_preinfo");
		RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
		LOG.info("editJobIntentionInfoButtonClick");
		RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
		RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
	}


	/**
	 * 在绑定数据前加载子页面
	 *
	 * @param eventObject
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		RsmUpdateService.loadChildPage(this.getView());
	}



	/**
	 * 点击事件
	 *
	 * @param evt
	 */
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case "btn_addworkrelaexp":
				// Each add button passes the child entity id, and showRsmExpForm also uses it as
				// the close-callback action id, which lets closedCallBack map the returned form
				// back to its content panel.
				this.showRsmExpForm( "tstpm_srrsmupdateworkrela", SrRsmKDString.workRelaExp());
				break;
			case "btn_addeduexp":
				this.showRsmExpForm( "tstpm_srrsmupdateeduexp", SrRsmKDString.eduExp());
				break;
			case "btn_addlangexp":
				this.showRsmExpForm( "tstpm_srrsmupdatelangabl", SrRsmKDString.langAblExp());
				break;
			case "btn_addworkexp":
				this.showRsmExpForm( "tstpm_srrsmupdateworkexp", SrRsmKDString.workExp());
				break;
			case "btn_addprjexp":
				this.showRsmExpForm("tstpm_srrsmupdateprjexp", SrRsmKDString.prjExp());
				break;
			case "btn_uploadrsmlocal":
				// 【上传简历】按钮
				this.handleClickUploadLocalResume();
				break;
			default :
				break;
		}
	}

	private void handleClickUploadLocalResume() {
		// The callback id matches the "btn_uploadrsmlocal" case in confirmCallBack, where a Yes
		// answer calls confirmUploadLocalResume.
		ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("btn_uploadrsmlocal", this);
		RsmUpdateService.loadLocalRsmFile(this.getView(), confirmCallBackListener);
	}
	/**
	 * item点击事件
	 *
	 * @param evt
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		switch (key) {
			case "bar_peredit":
				this.handleItemClickPreEdit();
				break;
			case "bar_percancel":
				// Cancel does not leave edit mode directly: checkInfoChange may first ask the user
				// whether to discard changes.
				this.checkInfoChange("panel_perinfo");
				break;
			case "bar_persave":
				this.handleItemClickPreSave();
				break;
			case "bar_jobintentionedit":
				this.handleItemClickJobIntentionEdit();
				break;
			case "bar_jobintentioncancel":
				this.checkInfoChange("panel_jobintention");
				break;
			case "bar_jobintentionsave":
				this.handleItemClickJobIntentionSave();
				break;
			case "bar_selfedit":
				this.handleItemClickSelfEdit();
				break;
			case "bar_selfcancel":
				this.checkInfoChange("panel_selfdesc");
				break;
			case "bar_selfsave":
				// Saving self-evaluation runs no validation, unlike personal info. It only leaves
				// edit mode and drops the cached snapshot.
				RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
				RsmUpdateService.removePageCache(this.getView(),"panel_selfdesc");
				break;
			default :
				break;
		}
	}


	private void handleItemClickSelfEdit() {
		RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.TRUE);
		// 在缓存中记录自我评价模块初始化时的值
		IPageCache pageCache = this.getPageCache();
		// The snapshot is taken when editing starts and kept under the panel key until save or
		// cancel removes it.
		RsmUpdateService.cacheDataModel(pageCache,"panel_selfdesc", this.getModel().getDataEntity());
	}

	private void handleItemClickPreEdit() {
		RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.TRUE);
		// 在缓存中记录个人信息模块初始化时的值
		RsmUpdateService.cacheDataModel(this.getPageCache(),"panel_perinfo", this.getModel().getDataEntity());
	}

	private void handleItemClickPreSave() {
		// Only valid data refreshes the header and leaves edit mode. If validation fails, the
		// section stays editable and its snapshot stays cached.
		if(RsmUpdateService.validData(this.getView())){
			RsmUpdateService.refreshHeadPage(this.getView());
			RsmUpdateService.removePageCache(this.getView(),"panel_perinfo");
			RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
		}
	}

	private void handleItemClickJobIntentionEdit() {
		RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.TRUE);
		RsmUpdateService.cacheDataModel(this.getPageCache(),"panel_jobintention", this.getModel().getDataEntity());
	}

	private void handleItemClickJobIntentionSave() {
		// Job-intention save has no validation step: it leaves edit mode and drops the snapshot,
		// the same as self-evaluation.
		RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
		RsmUpdateService.removePageCache(this.getView(),"panel_jobintention");
	}

	/**
	 * 文件上传后处理
	 *
	 * @param evt
	 */
	@Override
	public void afterUpload(UploadEvent evt) {
		LOG.info("RsmUpdateEdit.afterUpload.begin");
		// The id "cache_resume_url" sends a Yes answer to confirmUploadResume in confirmCallBack.
		ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("cache_resume_url", this);
		RsmUpdateService.handleAfterUpload(evt, this.getView(), confirmCallBackListener);
	}


	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		if (args.getSource() instanceof FormOperate) {
			FormOperate operate = (FormOperate) args.getSource();
			String opKey = operate.getOperateKey();
			if ("submit".equals(opKey)) {
				FormShowParameter parameter = this.getView().getFormShowParameter();
				String objType =  (String) parameter.getCustomParam("objtype");
				// When objtype is "stdrsmdeliver" the delivery status is checked. Any other value,
				// including a missing one, checks the update status instead.
				if("stdrsmdeliver".equals(objType)){
					args.setCancel(!RsmUpdateService.checkDeliverStatus(this.getView()));
				}else{
					args.setCancel(!RsmUpdateService.checkUpdateStatus(this.getView()));
				}
				// Field validation runs only when the status check passed, so a failed status
				// check cancels the submit without validating fields.
				if(!args.isCancel()){
					args.setCancel(!RsmUpdateService.validData(this.getView()));
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String opKey = afterDoOperationEventArgs.getOperateKey();
		if ("submit".equals(opKey)) {
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("submit", this);
			// When this runs, the submit operation has already passed its checks. The data is
			// actually submitted only after the user answers Yes, in handleConfirmCallBackSubmit.
			this.getView().showConfirm(SrRsmKDString.confirmSubmit(), MessageBoxOptions.OKCancel, confirmCallBackListener);
		}
	}

	/**
	 * 检查模块信息是否发生改变
	 * @param key
	 */
	private void checkInfoChange(String key) {
		ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(key, this);
		// If showDataChangeForm returns true, a prompt is pending, and a Yes answer later resets
		// the section through confirmCallBack under this same key. Otherwise the snapshot is
		// dropped and the section leaves edit mode at once.
		boolean isShowForm = RsmHelper.showDataChangeForm(this.getView(), null, key, callBackListener);
		if(!isShowForm){
			RsmUpdateService.removePageCache(this.getView(),key);
			if("panel_perinfo".equals(key)){
				RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
			}else if("panel_jobintention".equals(key)){
				RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
			}else if("panel_selfdesc".equals(key)){
				RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
			}
		}
	}
	/**
	 * 确认对话框及确认处理
	 * @param messageBoxClosedEvent
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// The results are compared by their int values. Any answer other than Yes is ignored for
		// every callback id, including "submit" and the upload confirmations.
		if(messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()){
			switch(callBackId) {
				case "panel_perinfo":
					RsmUpdateService.resetPreInfo(this.getView());
					break;
				case "panel_jobintention":
					RsmUpdateService.resetJobIntentionInfo(this.getView());
					break;
				case "panel_selfdesc":
					RsmUpdateService.resetSelfDesc(this.getView());
					break;
				case "submit": // 提交更新
					this.handleConfirmCallBackSubmit();
					break;
				case "cache_resume_url": // 个人简历附件上传成功后返回
					RsmUpdateService.confirmUploadResume(this.getView());
					break;
				case "btn_uploadrsmlocal":
					RsmUpdateService.confirmUploadLocalResume(this.getView());
					break;
				default:break;
			}
		}
	}

	private void handleConfirmCallBackSubmit() {
		RsmUpdateService.submitData(this.getView());
		// 刷新父页面
		IFormView parentView = this.getView().getParentView();
		// The refresh is queued on the parent view, and sendFormAction then pushes the parent's
		// pending action out with this request's response. getParentView must not be null here.
		parentView.invokeOperation("refresh");
		this.getView().sendFormAction(parentView);
	}


	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		String propName = propertyChangedArgs.getProperty().getName();
		String displayName = propertyChangedArgs.getProperty().getDisplayName().getLocaleValue();
		String entityName = this.getView().getEntityId();
		// 将简历字段更新的记录缓存起来
		// 对不需要记录更新日志的字段进行过滤
		if (!RsmConstants.NOT_CHECK_FIELD.contains(propName)) {
			String cacheKey;
			// 自我评价修改提示不一样，所以要记录不一样的缓存key
			if ("selfevaluation".equals(propName)) {
				cacheKey = "panel_selfdesc" + entityName;
			} else {
				cacheKey = "panel_perinfo" + entityName;
			}
			ResumeUtilsHelper.cacheChangeDisplayName(displayName, this.getView().getPageCache(), cacheKey);
		}
		// This switch runs for every property, whether or not it was filtered above. Only the
		// first entry of the change set is read, and its new value is cast to Date.
		switch (propName) {
			case "partwt":
				RsmHelper.handlerPartwtChange((Date) propertyChangedArgs.getChangeSet()[0].getNewValue(), this.getView());
				break;
			case "birthday":
				RsmUpdateService
						.handlerBirthdayChange((Date) propertyChangedArgs.getChangeSet()[0].getNewValue(), this.getView());
				break;
			default :
				break;
		}
	}

	/**
	 * 弹窗关闭时触发的操作方法
	 *
	 * @param closedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// A child closed without returning data leaves every panel unchanged.
		if (closedCallBackEvent.getReturnData() == null) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		switch (actionId) {
		case "tstpm_srrsmupdateworkrela":
			RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_workrela", this.getView());
			break;
		case "tstpm_srrsmupdateeduexp":
			RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_eduexp", this.getView());
			break;
		case "tstpm_srrsmupdatelangabl":
			RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_langexp", this.getView());
			break;
		case "tstpm_srrsmupdateworkexp":
			RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_workexp", this.getView());
			break;
		case "tstpm_srrsmupdateprjexp":
			RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_prjexp", this.getView());
			break;
			default:break;
		}
	}
	
	private void showRsmExpForm(String entityId,String caption ) {
		// The action id is the child entity id, which is the key closedCallBack switches on.
		CloseCallBack closeCallBack = new CloseCallBack(this, entityId);
		RsmUpdateService.showBaseForm(entityId,null,caption,closeCallBack,this.getView());
	}
}
