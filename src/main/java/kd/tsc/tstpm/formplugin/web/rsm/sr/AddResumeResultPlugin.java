/*
 * Shows the outcome of adding a batch of resumes: one entry row per resume with status, file name,
 * contact fields and result text, plus a summary of successes and failures. The resumes arrive
 * Base64-serialized in a show parameter, and status 200 counts as success. A row's hyperlinks
 * either open the candidate's application file or, after confirmation, overwrite that file's
 * resume with a newly parsed one held in the parent view's page cache, then mark the row as
 * succeeded. The two buttons report which one was pressed to the parent and close this view.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

public class AddResumeResultPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    private static final Log LOG = LogFactory.getLog(AddResumeResultPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Both buttons go to click, and the entry grid's hyperlinks go to hyperLinkClick.
        Button againAddCandidateButton = this.getControl("againaddcandidate");
        againAddCandidateButton.addClickListener(this);
        Button endAddCandidateButton = this.getControl("endaddcandidate");
        endAddCandidateButton.addClickListener(this);
        EntryGrid entryGrid = this.getControl("resumelistlentryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The entry list and the position id come from custom parameters set by the opener;
        // without the list, no row and no summary is written.
        String analysisResultListBase64 = (String) showParameter.getCustomParam("resumelistlentryentity");
        String positionId = (String) showParameter.getCustomParam("position");
        if (HRStringUtils.isNotEmpty(analysisResultListBase64)) {
            // Each deserialized object supplies resultstatus, appfile, pagecacheid, filename,
            // fullname, phone, email and result, as read in loadResumeResult.
            List<DynamicObject> resumeDtList = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(analysisResultListBase64);
            int total = resumeDtList.size();
            int successCount = 0;
            for (DynamicObject resumeDt : resumeDtList) {
                int resultStatus = resumeDt.getInt("resultstatus");
                // Only status 200 counts as a success; every resume, successful or not, still gets
                // a row.
                if (resultStatus == 200) {
                    successCount++;
                }
                loadResumeResult(resumeDt, positionId);
            }
            String resultDesc = SrRsmKDString.addSuccessFailSta();
            // The summary takes the total, the successes and the failures in that order; for
            // example, 5 resumes with 3 at status 200 give 5, 3 and 2.
            resultDesc = String.format(Locale.ROOT, resultDesc,
                    resumeDtList.size(), successCount, total - successCount);
            this.getModel().setValue("resultlog", resultDesc);
            // Colours are applied only after all rows exist, since the styling walks the grid's
            // current rows.
            this.changeResultForeColor();
        }
    }


    /**
     * Appends one entry row for a resume and chooses the texts of its two links.
     */
    private void loadResumeResult(final DynamicObject resumeDt, final String positionId) {

        String operationName = null;
        int resultStatus = resumeDt.getInt("resultstatus");
        String appFileId = resumeDt.getString("appfile");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The row is created between beginInit and endInit, then the grid is redrawn with
        // updateView to show it.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("resultstatus");
        vs.addField("appfile");
        vs.addField("pagecacheid");
        vs.addField("filename");
        vs.addField("fullname");
        vs.addField("phone");
        vs.addField("email");
        vs.addField("result");
        vs.addField("viewcandidate");
        vs.addField("updatersm");
        String updateName = "";
        // Links appear only when a position is given (not "0") and the resume has an application
        // file: status 200 gets the view-candidate text, and any other status gets the
        // view-history text plus an update link for overwriting. Otherwise the view link is null
        // and the update link is empty.
        if (!positionId.equals("0") && HRStringUtils.isNotEmpty(appFileId)) {
            if (resultStatus == 200) {
                operationName = SrRsmKDString.viewCandidate();
            } else {
                operationName = SrRsmKDString.viewHisRsm();
                // 覆盖文件
                updateName = SrRsmKDString.update();
            }
        }
        // Values follow the order of the ten addField calls above, so a change to one list needs
        // the same change in the other.
        vs.addRow(new Object[]{String.valueOf(resultStatus), appFileId, resumeDt.get("pagecacheid"),
                resumeDt.get("filename"), resumeDt.get("fullname"), resumeDt.get("phone"), resumeDt.get("email"), resumeDt.get("result"),
                operationName, updateName});
        // 把数据更新到单据体中
        model.batchCreateNewEntryRow("resumelistlentryentity", vs);
        model.endInit();
        this.getView().updateView("resumelistlentryentity");

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // The clicked row is found by the event's row index in the grid's current data.
        EntryGrid entryGrid = (EntryGrid) event.getSource();
        DynamicObject[] entryRows = entryGrid.getEntryData().getDataEntitys();
        int rowIndex = event.getRowIndex();
        DynamicObject dataEntry = entryRows[rowIndex];
        long appFileId = dataEntry.getLong("appfile");
        String pageCacheId = dataEntry.getString("pagecacheid");
        LOG.info("AddResumeResultPlugin.appFile={}", appFileId);
        String hyperFieldName = event.getFieldName();
        // A click on viewcandidate opens the application file; any other hyperlink field is
        // treated as the update link.
        if (HRStringUtils.equals("viewcandidate", hyperFieldName)) {
            LOG.info("AddResumeResultPlugin.fieldName={}", event.getFieldName());
            RsmCommonHelper.showAppFile(this.getView(), appFileId, "");
        } else {
            //覆盖文件点击事件
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("updatersm",
                    this);
            String msg = SrRsmKDString.coverOldRsmTips();
            // The application file id, page cache key and row index travel as JSON in the
            // confirm's custom value, which is how confirmCallBack finds the clicked row.
            JSONObject args = new JSONObject();
            args.put("appfile", appFileId);
            args.put("pagecacheid", pageCacheId);
            args.put("rowIndex", rowIndex);
            this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel,
                    ConfirmTypes.Default, confirmCallBacks, null, args.toString());
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("updatersm".equals(messageBoxClosedEvent.getCallBackId())) {
            // Acts only on the updatersm callback with a Yes result.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                JSONObject args = JSON.parseObject(messageBoxClosedEvent.getCustomVaule());
                Long appFileId = args.getLong("appfile");
                // Loads the application file with its linked resume (appres); the overwrite runs
                // only when the file exists and that resume has a non-zero id.
                DynamicObject appFile = ResumeUtilsHelper.getServiceHelper("tspr_appfile").queryOne(
                        "id,isbinddelyrec,highesteduschool,highesteducation,appres,modifier,modifytime,birthday,jobstatus,phone,email",
                        appFileId);
                if (appFile != null) {
                    long rsmId = 0;
                    DynamicObject rsm = appFile.getDynamicObject("appres");
                    if (rsm != null) {
                        rsmId = rsm.getLong("id");
                    }
                    if (rsmId != 0) {
                        AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
                        setResumeBoData(appResumeBo, args);
                    }
                }

                // The row is updated after the overwrite attempt even if no file or resume was
                // found: the result becomes the success text, the update link is cleared and the
                // view-candidate link is shown.
                int rowIndex = args.getInteger("rowIndex");
                final String updateSuccessMsg = SrRsmKDString.updateSuccess();
                this.getModel().setValue("result", updateSuccessMsg, rowIndex);
                this.getModel().setValue("updatersm", "", rowIndex);
                this.getModel().setValue("viewcandidate", SrRsmKDString.viewCandidate(), rowIndex);
                // Colours just this row as a success.
                this.changeResultForeColor(rowIndex);
                RsmCommonHelper.showAppFile(this.getView(), appFileId, updateSuccessMsg);
            }
        }
    }

    /**
     * Overwrites a stored resume with the parsed one cached under pagecacheid in the parent view's
     * page cache, then records the update against its application file.
     */
    private void setResumeBoData(AppResumeBo appResumeBo, JSONObject args) {
        if (appResumeBo != null) {
            String pageCacheId = args.getString("pagecacheid");
            // The parent's cache must hold a Base64-serialized AppResumeBo under that key.
            AppResumeBo newResumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(
                    getView().getParentView().getPageCache()
                            .get(pageCacheId));
            DynamicObject newRsm = newResumeBo.getRsm();
            // Each sub-page entry listed in ResumeConstants.SUBPAGES is replaced wholesale by the
            // new resume's entry; the header fields are then copied from the new resume to the
            // old.
            for (String pageKey : ResumeConstants.SUBPAGES) {
                appResumeBo.setEntry(pageKey, newResumeBo.getEntry(pageKey));
            }
            RsmCommonHelper.copyResume(newRsm, appResumeBo.getRsm());
            // Experience information is handled on the merged object before it is passed to
            // coverOldRsm with the ANALYSIS type.
            RsmService.handlerRsmExpInfo(appResumeBo);
            RsmCommonHelper.coverOldRsm(appResumeBo, ResumeTypeEnum.ANALYSIS);

            //记录操作记录
            long appFileId = ResumeUtilsHelper.getId(appResumeBo.getRsm(), "appfile");
            AppFileMService.addRsmUpdateOpRecord(appFileId);
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 是否点击了操作按钮
        Control source = (Control) evt.getSource();
        Map<String, Object> returnData = new HashMap<>(1);
        // Each of the two buttons sends its own key as btnsign to the parent; the view closes
        // after any click that reaches this handler.
        if (HRStringUtils.equals(source.getKey(), "againaddcandidate")) {
            returnData.put("btnsign", "againaddcandidate");
            this.getView().returnDataToParent(returnData);
        }

        if (HRStringUtils.equals(source.getKey(), "endaddcandidate")) {
            returnData.put("btnsign", "endaddcandidate");
            this.getView().returnDataToParent(returnData);
        }
        this.getView().close();
    }


    /**
     * Walks the grid rows in order, giving each result cell one colour when its text equals
     * RESULTSUCCESS or RESULT_SUCCESS_BLACK_LIST and another colour for any other text.
     */
    private void changeResultForeColor() {
        List<CellStyle> cellStyleList = new ArrayList<>(16);
        EntryGrid entryGrid = this.getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
        // Starts at -1 and is incremented first, so the first row gets index 0.
        int rowIndex = -1;
        for (DynamicObject entryEntity : analysisResultArrays) {
            rowIndex++;
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("result");
            cellStyle.setRow(rowIndex);
            if ((!HRStringUtils.equals(ResumeConstants.RESULTSUCCESS, entryEntity.getString("result")))
                    && (!HRStringUtils.equals(ResumeConstants.RESULT_SUCCESS_BLACK_LIST, entryEntity.getString("result")))) {
                cellStyle.setForeColor("#FD6C6A");
            } else {
                cellStyle.setForeColor("#26B175");
            }
            cellStyleList.add(cellStyle);
        }
        entryGrid.setCellStyle(cellStyleList);
    }

    /**
     * Styles only the given row's result cell with the success colour; it is used after an
     * overwrite.
     */
    private void changeResultForeColor(int rowIndex) {
        EntryGrid entryGrid = this.getControl("resumelistlentryentity");
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey("result");
        cellStyle.setRow(rowIndex);
        cellStyle.setForeColor("#26B175");
        cellStyleList.add(cellStyle);
        entryGrid.setCellStyle(cellStyleList);
    }

}
