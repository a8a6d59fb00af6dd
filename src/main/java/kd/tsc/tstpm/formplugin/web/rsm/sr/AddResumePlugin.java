/*
 * Takes resume files uploaded to the form, or one resume loaded by the buttonap button, parses
 * each into a grid row, lets the user check and edit the rows, and on submit saves them as
 * candidates for a recruitment position or a talent pool. Each parsed business object is
 * serialized to Base64 and kept in the page cache under a generated number, and that number is
 * stored in the row's pagecacheid column. Previews, reparses, edits, deletions and the final save
 * all go back to that cached object rather than to the grid alone. After every change to the rows,
 * validate recolours and locks rows by their resultstatus and checks contact and name fields.
 * Deleting a row takes two steps: the link click parks the row's cache id, index and file path in
 * the page cache, and the confirm callback reads them back.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 添加简历表单插件
 */
public class AddResumePlugin extends HRDynamicFormBasePlugin implements UploadListener, HyperLinkClickListener, Consumer<BeforeF7ViewDetailEvent>, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(AddResumePlugin.class);

    /**
     * Shared helper used by every parse path in this class: reading uploaded files by URL,
     * building the resume entity and loading experience entries.
     */
    private AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject event) {
        // Registers the upload label for clicks and uploads, the resume grid's hyperlink columns,
        // the talent-pool F7, the buttons, the position field and the toolbar. Each handler below
        // relies on one of these registrations.
        Label label = this.getView().getControl("uploadresume");
        label.addClickListener(this);
        label.addUploadListener(this);
        EntryGrid entryGrid = getView().getControl("resumelistlentryentity");
        entryGrid.addHyperClickListener(this);
        BasedataEdit telentPoolMgtBd = this.getControl("talentpoolmgt");
        telentPoolMgtBd.addBeforeF7SelectListener(this);
        addClickListeners("buttonap", "btn_mainaddrsm", "position");
        addItemClickListeners("toolbarap");
    }

    /**
     * It is called before the data binding, you can do some settings to the form at this time
     *
     * @param event The event
     */
    @Override
    public void beforeBindData(EventObject event) {
        TextEdit positionEdit = this.getControl("position");
        BasedataEdit talentPoolMgt = this.getControl("talentpoolmgt");
        // Position and talent pool are mutually exclusive required fields. When the page is opened
        // from the talent pool management page, the pool is required and the position is optional.
        // Otherwise the position is required and the pool field is hidden.
        boolean isFromTalentPool = this.checkIsFromTalentPool();
        positionEdit.setMustInput(!isFromTalentPool);
        talentPoolMgt.setMustInput(isFromTalentPool);
        // 根据是否来自人才库处理显示
        this.getView().setVisible(isFromTalentPool, "talentpoolmgt");
    }

    private boolean checkIsFromTalentPool() {
        // Returns true only when the caller passed openFormSource equal to the talent pool
        // management form id. A missing parameter gives null and so false. The result is used both
        // at bind time and at submit time to decide whether a position is required.
        IFormView view = this.getView();
        String openFormSource = (String)view.getFormShowParameter().getCustomParam("openFormSource");
        if ("tstpm_talentpoolmgt".equals(openFormSource)) {
            return true;
        }
        return false;
    }

    @Override
    public void accept(BeforeF7ViewDetailEvent positionViewDetailEvent) {
        // 招聘职位关联
        BasedataEdit source = (BasedataEdit)positionViewDetailEvent.getSource();
        String fieldKey = source.getFieldKey();
        // Only the position field's detail view is cancelled and replaced by the position view
        // form, opened read-only in a new main tab. Other fields keep their default detail view.
        if ("position".equals(fieldKey)) {
            positionViewDetailEvent.setCancel(true);
            BaseShowParameter baseShow = new BaseShowParameter();
            baseShow.setFormId("tssrm_position_view");
            baseShow.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShow.setStatus(OperationStatus.VIEW);
            baseShow.setPkId(positionViewDetailEvent.getPkId());
            this.getView().showForm(baseShow);
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        RsmService.setPositionData(this.getView());
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // The count check runs before anything is parsed, so a batch of 21 files adds no rows at
        // all and only shows the error with the limit 20 filled in.
        int resumeCount = evt.getUrls().length;
        LOG.info("AddResumePlugin.afterUpload:{}", resumeCount);
        if (resumeCount > 20) {
            this.getView().showErrorNotification(String.format(Locale.ROOT, SrRsmKDString.rsmMost20(), 20));
            return;
        }
        // 解析简历信息集合
        List<ResumeInfo> resumeInfoList = new ArrayList<>(resumeCount);
        // Files are fetched one by one in upload order, so the new rows keep the URL order. The
        // elapsed time for the whole batch is logged after the grid is filled.
        for (Object url : evt.getUrls()) {
            String resumeUrl = url.toString();
            LOG.info("AddResumePlugin.afterUpload,resumeUrl{}", resumeUrl);
            // 获取前端上传简历文件流
            ResumeInfo resumeInfo = this.addResumeBizServiceHelper.getInputStreamByResumeUrl(resumeUrl);
            resumeInfoList.add(resumeInfo);
        }
        // 处理结果填充前台
        this.generateResumeFileList(resumeInfoList);
        stopWatch.stop();
        LOG.info("AddResumePlugin.afterUpload handle:{} files use time:{}ms", resumeCount, stopWatch.getTime());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // buttonap builds a one-element list and sends it down the same path as uploads, so it
        // adds one row. A click on the position field opens the position selector, whose close
        // arrives in closedCallBack under tssrm_position_add.
        if (HRStringUtils.equals(source.getKey(), "buttonap")) {
            // 加载本地简历数据
            List<ResumeInfo> resumeInfoList = new ArrayList<>(1);
            ResumeInfo resumeInfo = this.addResumeBizServiceHelper.getLocalJsonResume();
            resumeInfoList.add(resumeInfo);
            this.generateResumeFileList(resumeInfoList);
        } else if (HRStringUtils.equals(source.getKey(), "position")) {
            // 查询招聘职位
            RsmService.openPositionF7Click(getView(), new CloseCallBack(this, "tssrm_position_add"));
        }
    }

    /**
     * 生成简历解析结果列表
     *
     * @param resumeInfoList
     */
    private void generateResumeFileList(List<ResumeInfo> resumeInfoList) {
        // 构建简历基础对象
        for (ResumeInfo resumeInfo : resumeInfoList) {
            // Status 200 means the parse succeeded, so experience entries are loaded into the
            // business object. Any other status still produces a row from generateResumeInfo, so
            // failed files appear in the grid with a reparse link.
            if (resumeInfo.getResultStatus() == 200) {
                DynamicObject rsm = this.addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
                AppResumeBo resumeBo = new AppResumeBo(rsm);
                this.addResumeBizServiceHelper.loadExpEntity(resumeInfo, resumeBo);
                this.loadResumeResult(resumeBo, resumeInfo);
            } else {
                DynamicObject rsm = this.addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
                AppResumeBo resumeBo = new AppResumeBo(rsm);
                this.loadResumeResult(resumeBo, resumeInfo);
            }
        }
        // Validation runs once after the whole batch is added, so colours, locks and result texts
        // are refreshed for old and new rows together.
        this.validate();
    }

    /**
     * 保存数据到表单
     *
     * @param resumeBo
     *            简历数据
     * @param resumeInfo
     *            文件信息
     */
    private void loadResumeResult(AppResumeBo resumeBo, ResumeInfo resumeInfo) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // beginInit and endInit bracket the row creation. The grid is refreshed on the client with
        // updateView only after endInit.
        model.beginInit();
        // The ten fields added here must stay in the same order as the ten values passed to addRow
        // below; each call adds exactly one row.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("pagecacheid");
        vs.addField("resultstatus");
        vs.addField("resumestoadd");
        vs.addField("id");
        vs.addField("filename");
        vs.addField("fullname");
        vs.addField("phone");
        vs.addField("email");
        vs.addField("result");
        vs.addField("viewresume");
        String operationName = getOperationName(resumeInfo);
        // The whole business object, experience entries included, is cached under a new number
        // from the TR sequence generated for the current time. Only that key goes into the grid,
        // so two rows never share a cache entry.
        String cacheString = SerializationUtils.serializeToBase64(resumeBo);
        String cacheId = NumberGenerater.getInstance().generaterNextNumber(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()), "TR");
        this.getPageCache().put(cacheId, cacheString);
        DynamicObject rsm = resumeBo.getRsm();
        // resultstatus is stored as text, so status 200 becomes "200", which is why later code
        // compares against String.valueOf(200). viewresume holds the link label chosen by
        // getOperationName.
        vs.addRow(cacheId, String.valueOf(resumeInfo.getResultStatus()), rsm.get("resumestoadd"), rsm.get("id"), resumeInfo.getFileName(), rsm.get("fullname"),
            rsm.get("phone"), rsm.get("email"), resumeInfo.getResult(), operationName);
        model.batchCreateNewEntryRow("resumelistlentryentity", vs);
        model.endInit();
        this.getView().updateView("resumelistlentryentity");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The clicked row is looked up in the grid's data entities by the event's row index. Its
        // pagecacheid, resumestoadd and resultstatus drive every branch below.
        EntryGrid entryGrid = (EntryGrid)hyperLinkClickEvent.getSource();
        DynamicObject[] entryRows = entryGrid.getEntryData().getDataEntitys();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        String pageCacheId = entryRows[rowIndex].getString("pagecacheid");
        String resumePath = entryRows[rowIndex].getString("resumestoadd");
        String resultstatus = entryRows[rowIndex].getString("resultstatus");
        // Only rows whose status text is exactly "200" open the preview. Their cached object is
        // deserialized and its header values, the row index and the cache id are passed to the
        // preview form. That form's return data is handled in closedCallBack.
        if (resultstatus.equals(String.valueOf(200))) {
            if (HRStringUtils.equals("viewresume", hyperLinkClickEvent.getFieldName())) {
                String cacheStringNew = this.getPageCache().get(pageCacheId);
                AppResumeBo resumeBo = (AppResumeBo)SerializationUtils.deSerializeFromBase64(cacheStringNew);
                Map<String, Object> returnData = generateReviewHeadData(rowIndex, pageCacheId, resumeBo);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tstpm_previewresume");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCustomParams(returnData);
                showParameter.setCustomParam("dataSource", "1"); // 传接触简历文件标识
                showParameter.setCloseCallBack(new CloseCallBack(this, "tstpm_previewresume"));
                this.getView().showForm(showParameter);
            }
        } else {
            if (HRStringUtils.equals("viewresume", hyperLinkClickEvent.getFieldName())) {
                // 重新解析
                if (HRStringUtils.isEmpty(resumePath)) {
                    // A row without a stored file path cannot be parsed again, so the click does
                    // nothing.
                    return;
                }
                // A failed row is parsed again from its stored file path. On success the row and
                // its cache entry are replaced and the rows are validated again. On failure only the
                // result text changes and the reparse link stays.
                ResumeInfo newResumeInfo = this.addResumeBizServiceHelper.getInputStreamByResumeUrl(resumePath);
                DynamicObject newRsm = this.addResumeBizServiceHelper.generateResumeInfo(newResumeInfo);
                AppResumeBo resumeBo = new AppResumeBo(newRsm);
                if (newResumeInfo.getResultStatus() == 200) {
                    this.updatePageCacheAndPageData(rowIndex, pageCacheId, resumePath, newResumeInfo, resumeBo);
                    this.validate();
                } else {
                    this.getModel().setValue("result", newResumeInfo.getResult(), rowIndex);
                    this.getModel().setValue("viewresume", SrRsmKDString.reAnalysis(), rowIndex);
                }
            }
        }

        // The remove link is checked after both status branches, so it works for parsed and failed
        // rows alike. Nothing is deleted here. The row index, cache id and path are parked in the
        // page cache because the confirm callback receives only its id and the result.
        if (HRStringUtils.equals("removeresume", hyperLinkClickEvent.getFieldName())) {
            this.getPageCache().put("^delete_pageCacheId", pageCacheId);
            this.getPageCache().put("delete_rowIndex", String.valueOf(rowIndex));
            this.getPageCache().put("delete_resumePath", resumePath);
            this.getView().showConfirm(SrRsmKDString.rsmDeleteTips(), MessageBoxOptions.YesNo, ConfirmTypes.Delete, new ConfirmCallBackListener("removeresume", this));
        }
    }

    /**
     * 更新缓存数据
     *
     * @param rowIndex
     *            操作行
     * @param pageCacheId
     *            缓存标识
     * @param resumePath
     *            解析地址
     * @param newResumeInfo
     *            解析后结果
     * @param resumeBo
     *            简历数据
     */
    private void updatePageCacheAndPageData(int rowIndex, String pageCacheId, String resumePath, ResumeInfo newResumeInfo, AppResumeBo resumeBo) {
        // Experience entries are loaded only on this success path, matching what
        // generateResumeFileList does for status 200.
        this.addResumeBizServiceHelper.loadExpEntity(newResumeInfo, resumeBo);
        DynamicObject rsm = resumeBo.getRsm();
        // 删除原缓存数据
        this.getPageCache().remove(pageCacheId);
        // 写入新的缓存数据
        String newCacheString = SerializationUtils.serializeToBase64(resumeBo);
        // A fresh cache key replaces the old one instead of reusing it. The row's pagecacheid is
        // updated to the new key below, so the row and its cache entry stay paired.
        String newPageCacheId = NumberGenerater.getInstance().generaterNextNumber(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()), "TR");
        this.getPageCache().put(newPageCacheId, newCacheString);
        // 更新表格数据
        this.getModel().setValue("pagecacheid", newPageCacheId, rowIndex);
        this.getModel().setValue("resumestoadd", resumePath, rowIndex);
        this.getModel().setValue("resultstatus", newResumeInfo.getResultStatus(), rowIndex);
        this.getModel().setValue("filename", newResumeInfo.getFileName(), rowIndex);
        this.getModel().setValue("fullname", rsm.getString("fullname"), rowIndex);
        this.getModel().setValue("phone", rsm.getString("phone"), rowIndex);
        this.getModel().setValue("email", rsm.getString("email"), rowIndex);
        this.getModel().setValue("result", newResumeInfo.getResult(), rowIndex);
        String operationName = getOperationName(newResumeInfo);
        this.getModel().setValue("viewresume", operationName, rowIndex);
    }

    /**
     * Picks the link text for the viewresume column: preview for status 200, reparse for any other
     * status, so the same column acts as either link.
     */
    private static String getOperationName(ResumeInfo resumeInfo) {
        String operationName;
        if (resumeInfo.getResultStatus() == 200) {
            operationName = SrRsmKDString.rsmPreview();
        } else {
            operationName = SrRsmKDString.reAnalysis();
        }
        return operationName;
    }

    /**
     * 生成预览页简历基础数据
     *
     * @param rowIndex
     *            行数据
     * @param pageCacheId
     *            简历标识
     * @param resumeBo
     *            简历数据
     * @return
     */
    private static Map<String, Object> generateReviewHeadData(int rowIndex, String pageCacheId, AppResumeBo resumeBo) {
        // Values are read as strings from the cached resume entity. School and education are
        // reference objects and are added only when present, so the preview form sees a missing
        // key instead of a null name.
        Map<String, Object> returnData = new HashMap<>(1);
        returnData.put("pagecacheid", pageCacheId);
        returnData.put("rowIndex", rowIndex);
        DynamicObject rsm = resumeBo.getRsm();
        returnData.put("fullname", rsm.getString("fullname"));
        returnData.put("age", rsm.getString("age"));
        returnData.put("gender", rsm.getString("gender"));
        returnData.put("workingyears", rsm.getString("workingyears"));
        returnData.put("photo", rsm.getString("photo"));
        returnData.put("resumestoadd", rsm.getString("resumestoadd"));
        DynamicObject highestEduSchool = rsm.getDynamicObject("highesteduschool");
        if (highestEduSchool != null) {
            returnData.put("schoolname", highestEduSchool.getString("name"));
        }
        DynamicObject highestEduCation = rsm.getDynamicObject("highesteducation");
        if (highestEduCation != null) {
            returnData.put("education", highestEduCation.getString("name"));
        }
        returnData.put("specialtyname", rsm.getString("highestspecialty"));
        returnData.put("companyname", rsm.getString("recentcompany"));
        returnData.put("positionname", rsm.getString("recentposition"));
        return returnData;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Dispatches on the id given when the confirm box was shown: removeresume comes from
        // hyperLinkClick and close from judgeIsUnSubmitResume. Any other id is ignored.
        switch (callBackId) {
            case "removeresume":
                // 解析结果删除确认
                this.deleteConfirmCallBack(messageBoxClosedEvent);
                break;
            case "close":
                // 页面关闭确认
                this.pageCloseConfirmCallBack(messageBoxClosedEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String closeActionId = closedCallBackEvent.getActionId();
        // Position selection is handled first and returns before the empty-data check, so the
        // selector's return value goes to RsmService even when it is empty.
        if (HRStringUtils.equals("tssrm_position_add", closeActionId)) {
            // 查询招聘职位窗口关闭
            RsmService.selectedPositionClosedCallBack(this.getView(),returnData);
            return;
        }
        // When a child form closes without data, only the result form's close also closes this
        // page. Other empty returns are ignored.
        if (HRObjectUtils.isEmpty(returnData)) {
            if ("tstpm_addcandidateresult".equals(closedCallBackEvent.getActionId())) {
                this.getView().close();
            }
            return;
        }
        // The return data is round-tripped through JSON to get a JSONObject whatever map type it
        // arrived as. The preview exit and delete handlers are both called for every non-empty
        // return, before btnsign is checked here.
        JSONObject map = JSON.parseObject(JSON.toJSONString(returnData));
        String btnSign = map.getString("btnsign");
        RsmService.previewResumeExit(this.getView(),map);
        RsmService.previewResumeDelete(this.getView(),map);
        if (HRStringUtils.equals(btnSign, "againaddcandidate")) {
            // 清空简历列表
            RsmService.cleanEntryData(this.getModel());
            // 继续添加候选人，新建简历表单数据
            this.getModel().createNewData();
            // 删除pageCacheId缓存标识
            this.getPageCache().remove("pagecacheid");
        }
        // This is checked separately from againaddcandidate, so a btnsign matching neither value
        // leaves the page open and unchanged.
        if (HRStringUtils.equals(btnSign, "endaddcandidate")) {
            // 结束添加候选人，关闭当前页面
            this.getView().close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Every operation's post-processing runs under a loading mask and a timer. The finally
        // block hides the mask and logs the time even when handling throws.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        this.getView().showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
        try {
            this.handleAfterDoOperation(afterDoOperationEventArgs);
        } finally {
            this.getView().hideLoading();
            stopWatch.stop();
            LOG.info("AddResumePlugin.afterDoOperation.addRsm use time:{}ms", stopWatch.getTime());
        }
    }

    /**
     * 操作后处理
     *
     * @param afterDoOperationEventArgs
     *            操作参数
     */
    public void handleAfterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Acts only after a successful submit. Any other operation key, or a failed submit, passes
        // through with nothing done.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess() && HRStringUtils.equals(opKey, "submit")) {
            // The checks run in order: at least one row, then all rows valid, then a position
            // unless the page came from the talent pool. Each failure shows a tip and returns
            // before anything is saved.
            if (judgeResumeEmpty()) {
                this.getView().hideLoading();
                LOG.info("AddResumePlugin.judgeResumeEmpty() false return");
                return;
            }
            if (!this.validate()) {
                this.getView().hideLoading();
                LOG.info("AddResumePlugin.validate() false return");
                return;
            }
            DynamicObject dataEntity = this.getView().getModel().getDataEntity();
            Long positionId = dataEntity.getLong("positionid");
            DynamicObject positionDt = RsmPositionHelper.queryOneById(positionId);
            //是否从人才库添加简历
            boolean fromTalentPool = this.checkIsFromTalentPool();
            if (!fromTalentPool && HRObjectUtils.isEmpty(positionDt)) {
                this.getView().showTipNotification(SrRsmKDString.needPosition());
                this.getView().hideLoading();
                return;
            }
            this.handleAfterCheck(dataEntity,positionDt);
        }
    }

    private void handleAfterCheck(DynamicObject dataEntity,DynamicObject positionDt) {
        // 添加候选人 start
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
        // 预先放置 AppResumeBo
        List<AppResumeBo> resumeBoList = new ArrayList<>(analysisResultArrays.length);
        for (DynamicObject entryEntity : analysisResultArrays) {
            if (HRStringUtils.equals(String.valueOf(200), entryEntity.get("resultstatus").toString())) {
                String pageCacheId = entryEntity.getString("pagecacheid");
                AppResumeBo resumeBo = (AppResumeBo)SerializationUtils.deSerializeFromBase64(this.getView().getPageCache().get(pageCacheId));
                resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);
                // Each resume gets its own delivery object built from the form header's channel
                // and method fields. When there is no position, isfiledisplay is set to the NON
                // value.
                DynamicObject deliveryDt = this.generateDeliveryDt();
                if (HRObjectUtils.isEmpty(positionDt)) {
                    deliveryDt.set("isfiledisplay", YesOrNotEnum.NON.toString());
                }
                resumeBo.setDelivery(deliveryDt);
                RsmService.handlerRsmExpInfo(resumeBo);
                resumeBoList.add(resumeBo);
            }
        }
        DynamicObject telentPool = dataEntity.getDynamicObject("talentpoolmgt");
        // A pool id of 0 stands for no talent pool. handleRsmAnalysisSuccess treats both null and
        // 0 as no pool and sets the source to analysis.
        Long telentPoolId = 0L;
        if(null != telentPool){
            telentPoolId = telentPool.getLong("id");
        }
        LOG.info("AddResumePlugin.saveResumeAndGenerateResult() start");
        List<DynamicObject> analysisResultListResult = saveResumeAndGenerateResult(analysisResultArrays, resumeBoList,positionDt,telentPoolId);
        LOG.info("AddResumePlugin.saveResumeAndGenerateResult() end");
        // The row entities now carry the save status, result text and appfile id. They are
        // serialized to Base64 and passed to the result form as a custom parameter.
        String analysisResultListBase64 = SerializationUtils.serializeToBase64(analysisResultListResult);
        // 添加候选人 end
        this.openAddResumeResult(analysisResultListBase64,positionDt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Only the toolbar close item is handled. It either closes the page at once or asks first,
        // depending on the rows.
        if (HRStringUtils.equals(itemKey, "close")) {
            this.judgeIsUnSubmitResume();
        }
    }

    /**
     * F7选择操作
     *
     * @param beforeF7SelectEvent
     *            选择参数
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 添加至人才库处理逻辑
        if ("talentpoolmgt".equals(beforeF7SelectEvent.getProperty().getName())) {
            // An empty tree filter list is set on the pool selector. The list filter then excludes
            // pools whose issyspreset is 1, so preset pools cannot be chosen.
            List<QFilter> qFilterList = new ArrayList<>(1);
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setCaption(SrRsmKDString.addToTalentPool());
            listShowParameter.getTreeFilterParameter().setQFilters(qFilterList);
            // 添加至人才库在此处要过滤人才库管理中默认的人才库
            List<QFilter> listFilter = new ArrayList<>(1);
            QFilter qFilter = new QFilter("issyspreset", "!=", "1");
            listFilter.add(qFilter);
            listShowParameter.getListFilterParameter().setQFilters(listFilter);
            // 增加参数设置，增加对应的F7界面的权限过滤
            listShowParameter.setCustomParam("pageNumber", "tstpm_stdrsm");
            listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX1");
        }
    }

    private boolean judgeResumeEmpty() {
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
        // Returns true, after showing a tip, only when the grid has no rows at all. Rows that
        // failed to parse still count as content here; validate decides about them.
        if (analysisResultArrays.length == 0) {
            this.getView().showTipNotification(SrRsmKDString.pleaseUploadRsm());
            return true;
        }
        return false;
    }

    private void judgeIsUnSubmitResume() {
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
        boolean flag = false;
        // Stops at the first row with status "200". If one is found, a Yes/No confirm with id
        // close is shown. An empty grid, or one holding only failed rows, closes without asking.
        for (DynamicObject entryEntity : analysisResultArrays) {
            if (HRStringUtils.equals(String.valueOf(200), entryEntity.getString("resultstatus"))) {
                flag = true;
                break;
            }
        }
        if (flag) {
            this.getView().showConfirm(SrRsmKDString.rsmCloseTips(), MessageBoxOptions.YesNo, ConfirmTypes.Delete, new ConfirmCallBackListener("close", this));
        } else {
            this.getView().close();
        }
    }

    private void openAddResumeResult(String analysisResultListBase64,DynamicObject positionDy) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_addcandidateresult");
        // Opens the result form as a modal, with the Base64 rows and the position id as text. A
        // missing position, as on the talent-pool path, is sent as "0". Its close arrives in
        // closedCallBack under tstpm_addcandidateresult.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("resumelistlentryentity", analysisResultListBase64);
        long positionId;
        if(null == positionDy){
            positionId = 0;
        }else{
            positionId = positionDy.getLong("id");
        }
        showParameter.setCustomParam("position", String.valueOf(positionId));
        showParameter.setCloseCallBack(new CloseCallBack(this, "tstpm_addcandidateresult"));
        this.getView().showForm(showParameter);
    }

    /**
     * 保存简历预览结果并返回列表
     *
     * @param analysisResultArrays
     *            解析简历结果
     * @param resumeBoList
     *            简历数据
     * @param positionDt
     *            招聘职位
     * @return 结果列表
     */
    private static List<DynamicObject> saveResumeAndGenerateResult(DynamicObject[] analysisResultArrays, List<AppResumeBo> resumeBoList, DynamicObject positionDt,Long telentPoolId) {
        // Business objects are indexed by their resume entity id, so each grid row finds its own
        // object through its id column. Two objects with the same id would keep only the later one
        // in the map.
        Map<Long, AppResumeBo> analysisResultMap = Maps.newHashMapWithExpectedSize(resumeBoList.size());
        for (AppResumeBo resumeBo : resumeBoList) {
            analysisResultMap.put(resumeBo.getRsm().getLong("id"), resumeBo);
        }
        // Arrays.asList gives a fixed-size list backed by the same array, so the set calls made on
        // rows below show up in the returned list.
        List<DynamicObject> analysisResultList = Arrays.asList(analysisResultArrays);
        for (DynamicObject analysisResult : analysisResultArrays) {
            // Rows with "200" are saved. Rows with "500" are marked failed and their appfile is
            // cleared. Rows with any other status are returned unchanged.
            if (HRStringUtils.equals(String.valueOf(200), analysisResult.getString("resultstatus"))) {
                handleRsmAnalysisSuccess(analysisResultMap, analysisResult, positionDt,telentPoolId);
            } else if (HRStringUtils.equals(String.valueOf(500), analysisResult.getString("resultstatus"))) {
                LOG.info("AddResumePlugin.saveResumeAndGenerateResult() analysis fail,so add fail");
                analysisResult.set("resultstatus", 500);
                analysisResult.set("result", ResumeConstants.RESULTFAIL);
                analysisResult.set("appfile", null);
            }
        }
        // The position's candidate count is updated once, after all rows are handled. It is
        // skipped for a talent-pool submit that has no position.
        if(positionDt != null){
          AddResumeService.updatePositionCandidateNumber(positionDt);
        }
        return analysisResultList;
    }

    private static void handleRsmAnalysisSuccess(Map<Long, AppResumeBo> analysisResultMap, DynamicObject analysisResult, DynamicObject positionDt,Long telentPoolId) {
        // Finds the object built for this row by its id. A non-zero pool id marks the resume's
        // source as talent pool and attaches the pool. Otherwise the source is analysis.
        AppResumeBo resumeBo = analysisResultMap.get(analysisResult.getLong("id"));
        if(telentPoolId != null && telentPoolId != 0){
            //上传简历到人才库，并更新简历来源为人才库
            resumeBo.getRsm().set("rsmsource", RsmSourceEnum.TALENT.getCode());
            resumeBo.setTalentId(telentPoolId);
        }else{
            resumeBo.getRsm().set("rsmsource", RsmSourceEnum.ANALYSIS.getCode());
        }
        // Saving goes through AddResumeHandleService with Boolean.TRUE and the analysis type, and
        // the row's status and result are overwritten with the outcome. For example, a saved
        // resume whose standard resume id is on the blacklist gets status 200 with the blacklist
        // success text.
        SaveCandidateResult saveCandidateResult = AddResumeHandleService.getInstance().handle(resumeBo, positionDt, Boolean.TRUE, ResumeTypeEnum.ANALYSIS);
        if (saveCandidateResult.isSuccess()) {
            LOG.info("AddResumePlugin.saveResumeAndGenerateResult() success");
            analysisResult.set("resultstatus", 200);
            // 判断是否进入候选人黑名单
            boolean isBlackList = BlacklistHelper.isBlacklist(saveCandidateResult.getStdRsmId());
            String result = isBlackList ? ResumeConstants.RESULT_SUCCESS_BLACK_LIST : ResumeConstants.RESULTSUCCESS;
            analysisResult.set("result", result);
            analysisResult.set("appfile", saveCandidateResult.getAppFileId());
        } else {
            LOG.info("AddResumePlugin.saveResumeAndGenerateResult() fail");
            analysisResult.set("resultstatus", 500);
            analysisResult.set("result", ResumeConstants.RESULTFAIL);
            // The appfile id from the save result is copied on failure too, not cleared as it is
            // for rows that failed to parse.
            analysisResult.set("appfile", saveCandidateResult.getAppFileId());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        ChangeData[] changeDataArr = args.getChangeSet();
        // Events without a change set are ignored. For email, phone and fullname only the first
        // change entry is used, and its row's cache id is taken from it. A null new value becomes
        // an empty string, the whole grid is validated again, and the value is written into the
        // cached object so that the save uses the edited value.
        if (changeDataArr == null || changeDataArr.length == 0) {
            return;
        }
        // 获取属性名
        String propertyName = args.getProperty().getName();
        // 判断字段变更是否是email
        if (HRStringUtils.equals("email", propertyName)) {
            // 获取简历及数据唯一标识
            String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
            // 获取新值
            String email = Objects.toString(changeDataArr[0].getNewValue(), "");
            this.validate();
            this.putChangedIntoChche(pageCacheId,"email",email);
            return;
        }
        // 判断字段变更是否是phone
        if (HRStringUtils.equals("phone", propertyName)) {
            // 获取简历及数据唯一标识
            String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
            // 获取新值
            String phoneStr = Objects.toString(changeDataArr[0].getNewValue(), "");
            this.validate();
            this.putChangedIntoChche(pageCacheId,"phone",phoneStr);
            return;
        }
        // 判断字段变更是否是fullname
        if (HRStringUtils.equals("fullname", propertyName)) {
            // 获取简历及数据唯一标识
            String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
            // 获取新值
            String fullName = Objects.toString(changeDataArr[0].getNewValue(), "");
            this.validate();
            this.putChangedIntoChche(pageCacheId,"fullname",fullName);
        }
    }

    /**
     * 页面关闭确认回调
     *
     * @param messageBoxClosedEvent
     *            确认参数
     */
    private void pageCloseConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The result is compared by its text form. Only Yes closes the page; No leaves the grid
        // and the cache as they are.
        if (HRStringUtils.equals(messageBoxClosedEvent.getResult().toString(), MessageBoxResult.Yes.toString())) {
            this.getView().close();
        }
    }

    /**
     * 删除确认回调
     *
     * @param messageBoxClosedEvent
     *            确认参数
     */
    private void deleteConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // On Yes, the row is removed by the index saved at click time, its cached object is
        // dropped by the saved cache id, and the uploaded file is deleted from the attachment file
        // service by the saved path. On No nothing changes, and the parked keys stay until the
        // next remove click overwrites them.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.getModel().deleteEntryRow("resumelistlentryentity", Integer.parseInt(this.getPageCache().get("delete_rowIndex")));
            this.getPageCache().remove(this.getPageCache().get("^delete_pageCacheId"));
            FileService fs = FileServiceFactory.getAttachmentFileService();
            fs.delete(this.getPageCache().get("delete_resumePath"));
            this.getView().showSuccessNotification(SrRsmKDString.deleteSuccess());
        }
    }

    private DynamicObject generateDeliveryDt() {
        IDataModel model = this.getModel();
        // Reads the four channel and method references from the form header. Every resume in a
        // batch gets the same header values, but each call builds a new delivery object.
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject recruchnlMedia = dataEntity.getDynamicObject("recruchnlmedia");
        DynamicObject appMthd = dataEntity.getDynamicObject("appmthd");
        DynamicObject resacqMthd = dataEntity.getDynamicObject("resacqmthd");
        DynamicObject recruchnlnm = dataEntity.getDynamicObject("recruchnlnm");
        return AddResumeService.generateDeliveryDt(recruchnlMedia, appMthd, resacqMthd, recruchnlnm);
    }

    /**
     * 验证简历信息
     * 
     * @return 验证结果
     */
    private boolean validate() {
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
        // Walks every row, counting the index by hand so it matches grid row numbers. Rows whose
        // id is 0 are skipped entirely, with no colour or lock change.
        boolean validResult = true;
        int rowIndex = -1;
        // Only the first tip found is kept and shown, but every row is still recoloured. For
        // example, if row 0 has a bad phone and no name, and row 1 has no name either, the phone
        // tip for row 0 is shown because contact is checked before name.
        String tip = "";
        for (DynamicObject entryEntity : analysisResultArrays) {
            rowIndex++;
            String resultStatus = entryEntity.getString("resultstatus");
            LOG.info("AddResumePlugin.generateResumeFileList.resultstatus={}", resultStatus);
            if (0L == entryEntity.getLong("id")) {
                continue;
            }
            // Rows with status 500 are coloured red and locked, and their contact and name checks
            // are skipped. Other rows are unlocked.
            if (checkStatucAndSetColor(resultStatus, rowIndex, entryGrid)) {
                String email = entryEntity.getString("email");
                String phone = entryEntity.getString("phone");
                String checkContactTip = this.checkContact(rowIndex, email.trim(), phone.trim());
                if (HRStringUtils.isNotEmpty(checkContactTip) && HRStringUtils.isEmpty(tip)) {
                    tip = checkContactTip;
                }
                String fullName = entryEntity.getString("fullname");
                String checkFullNameTip = this.checkFullName(rowIndex, entryEntity, fullName);
                if (HRStringUtils.isNotEmpty(checkFullNameTip) && HRStringUtils.isEmpty(tip)) {
                    tip = checkFullNameTip;
                }
            }
        }
        // Returns false whenever any tip was found. The submit path stops on false, while the
        // upload, reparse and edit paths ignore the result.
        if (HRStringUtils.isNotEmpty(tip)) {
            this.getView().showTipNotification(tip);
            validResult = false;
        }
        return validResult;
    }

    /**
     * 校验状态信息并设置颜色
     * 
     * @param resultStatus
     *            状态
     * @param rowIndex
     *            行索引
     * @param entryGrid
     *            列表控件
     * @return 是否解析成功
     */
    private boolean checkStatucAndSetColor(String resultStatus, int rowIndex, EntryGrid entryGrid) {
        // Every status other than "500" makes the cell green and returns true. That green can be
        // overwritten by the contact and name checks that run next.
        if (HRStringUtils.equals(String.valueOf(500), resultStatus)) {
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
            entryGrid.setRowLock(true, new int[] {
                rowIndex
            });
            LOG.info("AddResumePlugin.generateResumeFileList.changeResultForeColor.RED");
            return false;
        } else {
            this.changeResultForeColor(rowIndex, YesOrNotEnum.YES.value());
            entryGrid.setRowLock(false, new int[] {
                rowIndex
            });
            LOG.info("AddResumePlugin.generateResumeFileList.changeResultForeColor.BLUE");
            return true;
        }
    }

    /**
     * 校验名称
     * 
     * @param rowIndex
     *            行索引
     * @param entryEntity
     *            实体信息
     * @param fullName
     *            姓名
     * @return 校验内容
     */
    private String checkFullName(int rowIndex, DynamicObject entryEntity, String fullName) {
        // An empty name writes the incomplete text and red colour into the row. A present name is
        // then checked for file name length with getWordCount. A name failure only returns a tip
        // and leaves the result cell as checkContact set it.
        if (HRStringUtils.isEmpty(fullName)) {
            this.getModel().setValue("result", ResumeConstants.RESULT_NOTFULL, rowIndex);
            // 设置红色字体
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
            return SrRsmKDString.nameNull();
        } else {
            String fileName = entryEntity.getString("filename");
            if (getWordCount(fileName) > RsmConstants.MAX_FILENAME_LENGTH) {
                return SrRsmKDString.fileNameTooLength();
            }
            return "";
        }
    }

    /**
     * 校验联系信息
     * 
     * @param rowIndex
     *            行索引
     * @param email
     *            邮箱
     * @param phone
     *            电话
     * @return 校验内容
     */
    private String checkContact(int rowIndex, String email, String phone) {
        // The checks run in a fixed order, and each later failure overwrites both tip and the
        // result cell. So a row with a bad phone and a too-long email ends with the email length
        // message. Missing both contacts skips the remaining checks, because each needs a
        // non-empty value. Only when nothing fails is the success text written and the colour set
        // green.
        String tip = "";
        if (HRStringUtils.isEmpty(email) && HRStringUtils.isEmpty(phone)) {
            this.getModel().setValue("result", ResumeConstants.RESULT_NOTFULL, rowIndex);
            // 设置红色字体
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
            tip = SrRsmKDString.phoneOrEmailMust();
        }
        if (HRStringUtils.isNotEmpty(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            tip = SrRsmKDString.phoneError();
            this.getModel().setValue("result", tip, rowIndex);
            // 设置红色字体
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
        }
        if (HRStringUtils.isNotEmpty(email) && !ResumeAnalysisHelper.checkEmail(email)) {
            tip = SrRsmKDString.emailError();
            this.getModel().setValue("result", tip, rowIndex);
            // 设置红色字体
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
        }
        if (HRStringUtils.isNotEmpty(email) && email.length() > RsmConstants.MAX_EMAIL_LENGTH) {
            tip = SrRsmKDString.emailLengthError();
            this.getModel().setValue("result", tip, rowIndex);
            // 设置红色字体
            this.changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
        }
        if (HRStringUtils.isNotEmpty(tip)) {
            return tip;
        }
        // 设置绿色字体
        this.getModel().setValue("result", ResumeConstants.RESULT_SUCCESS, rowIndex);
        this.changeResultForeColor(rowIndex, YesOrNotEnum.YES.value());
        return "";
    }

    /**
     * 修改字体颜色
     * 
     * @param rowIndex
     *            行索引
     * @param flag
     *            校验结果
     */
    private void changeResultForeColor(int rowIndex, int flag) {
        // Styles only the result cell of the given row, with a one-element style list per call. A
        // flag equal to YesOrNotEnum.YES.value() gives green and any other value gives red.
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey("result");
        cellStyle.setRow(rowIndex);
        if (flag == YesOrNotEnum.YES.value()) {
            // 设置绿色字体
            cellStyle.setForeColor("#26B175");
        } else {
            // 设置红色字体
            cellStyle.setForeColor("#FD6C6A");
        }
        cellStyleList.add(cellStyle);
        entryGrid.setCellStyle(cellStyleList);
    }

    // 非单字节字符按两个长度计算
    private static int getWordCount(String s) {
        // Each character outside 0x00–0xFF is replaced by two asterisks before counting. For
        // example, three ASCII letters plus two CJK characters count 3 + 4 = 7. Characters in the
        // 0x80–0xFF range still count once.
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        return s.length();
    }

    private void putChangedIntoChche(String pageCacheId,String fieldName,String newValue) {
        // AppResumeBo
        AppResumeBo resumeBo = (AppResumeBo)SerializationUtils.deSerializeFromBase64(this.getView().getPageCache().get(pageCacheId));
        if(resumeBo != null){
            // 获取简历实体数据
            DynamicObject resumeDt = resumeBo.getRsm();
            if(HRStringUtils.equals("email", fieldName)){
                resumeDt.set("email",newValue);
            }
            if(HRStringUtils.equals("phone", fieldName)){
                resumeDt.set("phone",newValue);
            }
            if(HRStringUtils.equals("fullname", fieldName)){
                resumeDt.set("fullname",newValue);
            }
            //更新至简历缓存
            String cacheString = SerializationUtils.serializeToBase64(resumeBo);
            this.getPageCache().put(pageCacheId,cacheString);
        }

    }

}
