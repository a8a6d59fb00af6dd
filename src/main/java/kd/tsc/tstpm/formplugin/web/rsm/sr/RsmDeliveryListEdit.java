/*
 * Drives a list page of delivery records for one application file passed in custom params. On
 * creation, the header fields are filled from those params and one entry row is added per delivery
 * returned by RDeliveryHelper. A hyperlink click in a row opens that delivery's detail page in a
 * new main tab. Viewing the detail of recruposi opens the position view instead of the default.
 * The refresh button invokes the refresh operation, and chat events are cancelled.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

public class RsmDeliveryListEdit extends AbstractListPlugin implements HyperLinkClickListener,
		Consumer<BeforeF7ViewDetailEvent> {

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		EntryGrid entryGrid = getView().getControl("entryentity");
		// Hyperlink clicks in the entry grid reach hyperLinkClick.
		entryGrid.addHyperClickListener(this);

		Button button = getView().getControl("btn_refresh");
		button.addClickListener(this);

		BasedataEdit recruposi = this.getControl("recruposi");
		// The plugin itself, as a Consumer, receives the before-view-detail event of recruposi
		// through accept.
		recruposi.addBeforeF7ViewDetailListener(this);
	}

	@Override
	public void accept(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
		BasedataEdit source = (BasedataEdit) beforeF7ViewDetailEvent.getSource();
		String fieldKey = source.getFieldKey();
		// Only recruposi is handled; other fields keep the default detail view.
		if ("recruposi".equals(fieldKey)) {
			// 查看岗位
			this.popPosition(beforeF7ViewDetailEvent);
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		this.openDeliveryDetails(event);
	}

	@Override
	public void click(EventObject event) {
		super.click(event);
		Control source = (Control) event.getSource();
		if (HRStringUtils.equals("btn_refresh", source.getKey())) {
			getView().invokeOperation("refresh");
		}
	}

	@Override
	public void chat(ChatEvent event) {
		// The event is marked cancelled before the base handler runs.
		event.setCancel(true);
		super.chat(event);
	}

	@Override
	public void afterCreateNewData(EventObject event) {
		Map<String, Object> returnData = this.getView().getFormShowParameter().getCustomParams();
		// Opened without params, the list stays empty.
		if (CollectionUtils.isEmpty(returnData)) {
			return;
		}
		this.initDeliveryList(returnData);
	}

	/**
	 * 应聘记录列表，点击超链接，跳转至当前应聘记录详情
	 * 页面ID由用户ID与应聘记录ID之和拼接当前页面ID组成
	 *
	 * @param event 点击事件
	 */
	private void openDeliveryDetails(HyperLinkClickEvent event) {
		Long userId = TSCRequestContext.getUserId();
		EntryGrid entryGrid = (EntryGrid) event.getSource();
		DynamicObject[] deliveryArr = entryGrid.getEntryData().getDataEntitys();
		// The event's row index indexes the grid's current entity array, so it must fall within
		// the displayed rows.
		int rowIndex = event.getRowIndex();
		Long deliveryId = deliveryArr[rowIndex].getLong("id");

		Map<String, Object> returnData = new HashMap<>(1);
		returnData.put("id", deliveryId);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("tstpm_rdeliverydetails");
		showParameter.setCustomParams(returnData);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// userId and deliveryId are both Long, so they are added numerically before the page id
		// string is appended: user 10, delivery 5 and page "p1" give "15p1".
		showParameter.setPageId(userId + deliveryId + this.getView().getPageId());
		this.getView().showForm(showParameter);

	}

	/**
	 * 查看岗位
	 */
	private void popPosition(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
		// Cancelling suppresses the default detail view; the position view opens in its place,
		// read-only, for the clicked pk.
		beforeF7ViewDetailEvent.setCancel(true);
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("tssrm_position_view");
		baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		baseShowParameter.setCustomParam("name", "0");
		baseShowParameter.setStatus(OperationStatus.VIEW);
		baseShowParameter.setPkId(beforeF7ViewDetailEvent.getPkId());
		this.getView().showForm(baseShowParameter);
	}

	/**
	 * 初始化应聘记录列表
	 *
	 * @param returnData 应聘文件信息
	 */
	private void initDeliveryList(Map<String, Object> returnData) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.beginInit();
		model.setValue("number", returnData.get("number"));
		model.setValue("fullname", returnData.get("fullname"));
		model.setValue("recruposi", returnData.get("recruposi"));
		model.setValue("repeatdelnum", returnData.get("repeatdelnum"));

		// The "id" param is cast to Long, so it must arrive as a Long.
		DynamicObject[] deliveryArr = RDeliveryHelper.getDeliveryListByAppFileId((Long) returnData.get("id"));
		// Column order here must match the argument order of every addRow call below.
		TableValueSetter tvs = new TableValueSetter("id", "applytime", "deliveryper",
				"recruchnlmedia", "appmthd", "resacqmthd", "recruchnlnm", "isfiledisplay");
		String dotName = ".name";
		for (DynamicObject dy : deliveryArr) {
			// Rows with no deliveryper show the generic candidate text.
			String deliveryName = SrRsmKDString.candidate();
			DynamicObject deliveryperDy = dy.getDynamicObject("deliveryper");
			if (deliveryperDy != null) {
				deliveryName = deliveryperDy.getString("name");
			}
			// The four basedata columns are read through their ".name" sub-property as strings,
			// and isfiledisplay becomes localized yes or no text.
			tvs.addRow(dy.get("id"), dy.get("applytime"), deliveryName,
					dy.getString("recruchnlmedia" + dotName), dy.getString("appmthd" + dotName),
					dy.getString("resacqmthd" + dotName), dy.getString("recruchnlnm" + dotName),
					dy.getBoolean("isfiledisplay") ? SrRsmKDString.yes() : SrRsmKDString.no());
		}
		model.batchCreateNewEntryRow("entryentity", tvs);
		// Rows left without data after the batch insert are removed before endInit closes the init
		// bracket opened by beginInit.
		model.clearNoDataRow();
		model.endInit();
	}
}
