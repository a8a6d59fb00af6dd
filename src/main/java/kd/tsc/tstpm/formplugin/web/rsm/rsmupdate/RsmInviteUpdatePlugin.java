/*
 * Runs the check-and-send step of a resume update invitation. On new data it reads the resume id
 * from the "objId" custom parameter and loads that resume into the model. It then builds an update
 * link and embeds the "tsrbd_cfgmsgintegrate" message-template form in the "templatepanel"
 * container. The template form's page id is kept in the page cache under "temp_pageid". Submit and
 * close run only when their service checks pass. Replies from the resulting message boxes come
 * back through confirmCallBack, using the callback ids "submit" and "close".
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmInviteUpdateService;

/**
 * @Description 邀请简历更新--简历核对插件
 */
public class RsmInviteUpdatePlugin extends HRDynamicFormBasePlugin{

	private static final Log LOG = LogFactory.getLog(RsmInviteUpdatePlugin.class);
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The custom parameter is cast and unboxed to a primitive long, so the form must be opened
		// with "objId" set to a Long; a missing value fails here with a NullPointerException.
		long objId = (long) formShowParameter.getCustomParam("objId");
		LOG.info("RsmInviteUpdatePlugin.afterCreateNewData.getObjId:{}",objId);
		DynamicObject rsmDy = RsmHelper.findOne(objId);
		RsmInviteUpdateService.setDataModel(this.getView(),rsmDy);
		LOG.info("RsmInviteUpdatePlugin.afterCreateNewData.setDataModelIsSuccess");
		// The link targets the "tstpm_srrsmupdatemain" form under "rsm", for the same objId, and
		// passes an empty ordered map as extra parameters.
		String linkUrl = InviteUpdateService.getRsmUpdateLink(objId,"rsm","tstpm_srrsmupdatemain", Maps.newLinkedHashMapWithExpectedSize(0));
		Map<String,Object>  paramter = RsmInviteUpdateService.initOpenMsgTempFormParams(rsmDy,linkUrl);
		LOG.info("RsmInviteUpdatePlugin.afterCreateNewData.temtFormParams:{}",paramter);
		FormShowParameter formParam = FormShowHelper.createFormShowParameter("tsrbd_cfgmsgintegrate", "templatepanel", ShowType.InContainer, paramter);
		this.getView().showForm(formParam);
		this.getView().getPageCache().put("temp_pageid", formParam.getPageId());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		if (args.getSource() instanceof FormOperate) {
			FormOperate operate = (FormOperate) args.getSource();
			String opKey = operate.getOperateKey();
			if ("submit".equals(opKey)) {
				// The check result is negated into setCancel, so submit goes ahead only when
				// beforeSubmitDoOpCheck returns true.
				args.setCancel(!InviteUpdateService.beforeSubmitDoOpCheck(this.getView()));
			}else if("close".equals(opKey)) {
				ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close", this);
				// The "close" listener is handed to the check. When the check returns false the
				// close is cancelled, and any message box shown with this listener answers through
				// the "close" branch of confirmCallBack.
				args.setCancel(!InviteUpdateService.beforeCloseDoOpCheck(this.getView(),confirmCallBackListener));
			}
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String opKey = afterDoOperationEventArgs.getOperateKey();
		//提交按钮点击
		if("submit".equals(opKey)) {
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("submit", this);
			// The listener id "submit" sends the reply from the mail message box to
			// confirmCallBack, which closes the form whatever the answer was.
			RsmInviteUpdateService.submitAndSendEmail(this.getView(),confirmCallBackListener);
		}else if("close".equals(opKey)) {
			this.getView().close();
		}
	}
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		//提交邮件发送成功后，关闭单据
		if("submit".equals(callBackId)) {
			this.getView().close();
		}else if("close".equals(callBackId)) {
			// Only a Yes answer closes the form; any other answer leaves the form open.
			if(messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
				this.getView().close();
			}
		}
	}
	
}
