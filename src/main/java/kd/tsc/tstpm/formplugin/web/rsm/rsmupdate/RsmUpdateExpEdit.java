/*
 * Edits one resume experience entry inside a child form, with its data held in the parent view's
 * page cache rather than saved directly. When a "pkId" parameter is present, the entry is looked
 * up in the parent cache and a fresh object of this form's own entity is filled from it; without
 * one, the platform's default new data stays. On save, the entry is stamped with a modify time and
 * moved into an object of the mapped resume entity. In add mode it gets a new id and is added to
 * the parent cache; in edit mode it keeps pkId and its cached entry is edited. The mapped entity
 * id is returned to the parent, and the page-cache flag is cleared so closing after a save skips
 * the unsaved-changes check.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.common.constants.rsm.rsmupdate.RsmUpdateConstants;

/**
 * @Description 简历更新人才经历
 **/
public class RsmUpdateExpEdit extends HRDataBaseEdit {

	/**
	 * The logger is created for RsmUpdateEdit.class, so this form's entries appear under that
	 * class name.
	 */
	private static final Log LOG = LogFactory.getLog(RsmUpdateEdit.class);

	/**
	 * Set in afterBindData and read in propertyChanged. It is false until binding, so changes made
	 * before then skip the date handling.
	 */
	private boolean dealDateTime;

	private void setCheckUpdate(boolean status){
		// The flag is stored as "1" or "0". Only "0" changes anything, in beforeClosed.
		this.getPageCache().put("checkupdatestatus", status?"1":"0");
	}
	@Override
	public void createNewData(BizDataEventArgs bizDataEventArgs) {
		IFormView view = this.getView();
		Object pkId = view.getFormShowParameter().getCustomParam("pkId");
		if(pkId == null){
			return;
		}
		// pkId must be a Long; any other type fails this cast.
		Long expId = (Long)pkId;
		String entityId = this.getView().getEntityId();
		LOG.info("RsmUpdateExpEdit.createNewData,entityId={},pkId={}", entityId, pkId);
		IPageCache pageCache = view.getParentView().getPageCache();
		// The entry comes from the parent view's cache. RSMUPDATE_RSM maps this form's entity id
		// to the resume entity key that the entry is stored under there.
		DynamicObject expDy = ResumeUtilsHelper.findExpById(pageCache, expId, RsmUpdateConstants.RSMUPDATE_RSM.get(entityId));
		DynamicObject toExpDy = ServiceHelperCache.getHrBaseServiceHelper(entityId).generateEmptyDynamicObject();
		ResumeUtilsHelper.copyObj(expDy, toExpDy, Sets.newHashSet());
		bizDataEventArgs.setDataEntity(toExpDy);
	}

	@Override
	public void afterBindData(EventObject eventObject){
		// The result is fixed for the form's lifetime and decides whether propertyChanged does any
		// date handling.
		dealDateTime = RsmHelper.dealDateTime(this.getModel());
		if(dealDateTime){
			RsmHelper.handleRsmExpAfterBindData(this.getView());
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs ee) {
		if(dealDateTime){
			RsmHelper.handleExpEditPropertyChange(ee, this.getView());
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		if (afterDoOperationEventArgs.getOperateKey().equals("save")) {
			// The flag is cleared first, so closing after a save does not prompt about unsaved
			// changes.
			this.setCheckUpdate(false);
			DynamicObject rsmExp = getModel().getDataEntity();
			rsmExp.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
			// From here on, entityId is the mapped resume entity, not this form's entity. It is
			// used both for the cache writes and as the data returned to the parent.
			String entityId = RsmUpdateConstants.RSMUPDATE_RSM.get(this.getView().getEntityId());

			DynamicObject objDy = ServiceHelperCache.getHrBaseServiceHelper(entityId).generateEmptyDynamicObject();
			ResumeUtilsHelper.copyObj(rsmExp, objDy, Sets.newHashSet());
			FormShowParameter showParameter = this.getView().getFormShowParameter();
			int opStatus = showParameter.getStatusValue();
			IPageCache pageCache = this.getView().getParentView().getPageCache();
			// Any status other than ADDNEW and EDIT writes nothing to the cache, yet the entity id
			// is still returned to the parent.
			if(opStatus == OperationStatus.ADDNEW.getValue()) {
				// A new entry gets a freshly generated id. In edit mode, pkId is reused so the
				// existing cached entry is the one edited.
				objDy.set("id",ID.genLongId());
				ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, objDy);
			}else if(opStatus == OperationStatus.EDIT.getValue()) {
				objDy.set("id",showParameter.getCustomParam("pkId"));
				ResumeUtilsHelper.editCacheRsmExpData( pageCache, entityId, objDy);
			}
			// Returning non-null data matters: a parent such as RsmUpdateEdit ignores a close with
			// null data and reloads its panel only when data is returned.
			this.getView().returnDataToParent(entityId);
		}
	}
	@Override
	public void beforeClosed(BeforeClosedEvent ee) {
		String checkUpdateStatus = this.getPageCache().get("checkupdatestatus");
		// A missing flag, or "1", keeps the platform's data-change check. Only "0", set after a
		// save, turns it off.
		boolean skipDataChangeCheck = HRStringUtils.isNotEmpty(checkUpdateStatus) && "0".equals(checkUpdateStatus);
		ee.setCheckDataChange(!skipDataChangeCheck);
	}

}
