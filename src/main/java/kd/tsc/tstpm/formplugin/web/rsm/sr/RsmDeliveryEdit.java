/*
 * Shows the resume attached to one delivery record, identified by the "id" custom param. Creating
 * data copies delivery fields from tstpm_srrdelivery into this form's model. Binding activates the
 * resume tab and builds the tabs, and the refresh button rebuilds them. The resume is found in
 * tstpm_srrsm by its delivery field and shown read-only. The original-resume tab is shown only
 * when that record has a non-empty resumestoadd value.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RsmDeliveryEdit extends HRDataBaseEdit {

	private static final Log log = LogFactory.getLog(RsmDeliveryEdit.class);

	/**
	 * Key of the original-resume tab, which initTab shows or hides each time it runs.
	 */
	private static final String TAB_ORIGINALRES = "tab_originalres";

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		Button button = getView().getControl("btn_refresh");
		button.addClickListener(this);
	}

	@Override
	public void click(EventObject event) {
		super.click(event);
		Control source = (Control) event.getSource();
		if (HRStringUtils.equals("btn_refresh", source.getKey())) {
			initTab();
		}
	}

	@Override
	public void afterBindData(EventObject event) {
		Tab tab = getView().getControl("tabap");
		tab.activeTab("tab_resume");

		initTab();
	}

	private void initTab() {
		long id = getCustomParamId();
		log.info("RsmDeliveryEdit.initTab id={}", id);
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrsm");
		// Looks up the resume whose delivery field equals the id; if none exists the original tab
		// is hidden and the resume tab is not loaded at all.
		QFilter qFilter = new QFilter("delivery", "=", id);
		DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);
		if (HRObjectUtils.isEmpty(dynamicObject)) {
			log.info("RsmDeliveryEdit.initTab rsmDy is null");
			getView().setVisible(Boolean.FALSE, TAB_ORIGINALRES);
			return;
		}
		loadResumeInfo(dynamicObject);

		// A blank resumestoadd hides the original tab instead of loading an empty original-resume
		// form.
		String originResUrl = dynamicObject.getString("resumestoadd");
		if (HRStringUtils.isNotEmpty(originResUrl)) {
			getView().setVisible(Boolean.TRUE, TAB_ORIGINALRES);
			loadOriginalResumeInfo();
		} else {
			getView().setVisible(Boolean.FALSE, TAB_ORIGINALRES);
		}
	}

	@Override
	public void afterCreateNewData(EventObject event) {
		loadDeliveryInfo();
	}

	/**
	 * tab1 中加载简历信息
	 * 
	 * @param dynamicObject 简历数据
	 */
	private void loadResumeInfo(DynamicObject dynamicObject) {

		BaseShowParameter showParameter = new BaseShowParameter();
		showParameter.setFormId("tstpm_srrsm");
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey("tab_resume");
		// The pk is set only for a non-null record, so a null argument opens the form in VIEW
		// status with no pk.
		if (dynamicObject != null) {
			showParameter.setPkId(dynamicObject.get("id"));
		}
		this.getView().showForm(showParameter);
	}

	private void loadOriginalResumeInfo() {
		// 加载原始简历tab页信息
		long id = getCustomParamId();
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrsm");
		// The same query as initTab is run again because this method takes no argument;
		// resumestoadd is passed on only when the record and value both exist.
		QFilter qFilter = new QFilter("delivery", "=", id);
		DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);

		FormShowParameter showOriginalParameter = new FormShowParameter();
		showOriginalParameter.setFormId("tssrm_originalresume");

		if (dynamicObject != null && dynamicObject.get("resumestoadd") != null) {
			showOriginalParameter.setCustomParam("resumestoadd", dynamicObject.getString("resumestoadd"));
		}
		showOriginalParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showOriginalParameter.getOpenStyle().setTargetKey("tab_originalres");

		this.getView().showForm(showOriginalParameter);
	}

	private void loadDeliveryInfo() {
		// 应聘信息相关信息
		long id = getCustomParamId();
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrdelivery");
		QFilter qFilter = new QFilter("id", "=", id);
		DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);
		// If no delivery is found, the six copied fields keep their defaults.
		if (dynamicObject != null) {
			this.getModel().setValue("applytime", dynamicObject.get("applytime"));
			this.getModel().setValue("recruchnlmedia", dynamicObject.get("recruchnlmedia"));
			this.getModel().setValue("appmthd", dynamicObject.get("appmthd"));
			this.getModel().setValue("resacqmthd", dynamicObject.get("resacqmthd"));
			this.getModel().setValue("recruchnlnm", dynamicObject.get("recruchnlnm"));
			this.getModel().setValue("isfiledisplay", dynamicObject.get("isfiledisplay"));
		}
	}

	/**
	 * Turns the custom "id" into a long: Integer 7 becomes 7L, a Long is unboxed, String "123"
	 * becomes 123L, and null or any other type gives 0L, which is then used as the filter value. A
	 * non-numeric String throws NumberFormatException.
	 */
	private long getCustomParamId() {
		Object id = this.getView().getFormShowParameter().getCustomParam("id");
		log.info("RsmDeliveryEdit.getCustomParamId id={}", id);
		if (id instanceof Integer) {
			return Long.parseLong(String.valueOf(id));
		}
		if (id instanceof Long) {
			return (Long) id;
		}
		if (id instanceof String) {
			return Long.parseLong((String) id);
		}
		return 0L;
	}

}
