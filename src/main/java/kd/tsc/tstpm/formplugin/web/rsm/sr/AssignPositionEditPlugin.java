/*
 * Lets a user assign one position to a batch of resumes whose IDs arrive in the custom parameter
 * "rsmIDList", then syncs each resume to the applicant file. On creation, the helper turns the IDs
 * into PositionAndAddressDto records and derives an assignment rule; the records go into the page
 * cache as "assignLists", the rule as "rule", and the rule text is shown in a label. On save, the
 * chosen position's status is checked, then any deleted standard resume aborts the run, then one
 * pool task per cached record calls the helper, the rule is optionally inserted, and every future
 * is awaited. Save relies on afterCreateNewData having filled the cache first.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.EnumUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tstpm.common.constants.rsm.unallocate.AssignPositionResult;

/**
 * 分配职位编辑页
 *
 */
public class AssignPositionEditPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(AssignPositionEditPlugin.class);
    /**
     * A single helper instance is held statically and shared by every form instance and by the
     * pool tasks.
     */
    private static AssignPositionHelper assignPositionHelper = AssignPositionHelper.getInstance();
    /**
     * The static cached pool is shared by all open forms; assignPosition submits one task per
     * resume to it.
     */
    private static ThreadPool assignPositionThreadPools = ThreadPools.newCachedThreadPool("assignPositionThreadPools");
    /**
     * This one key both names the checkbox whose visibility afterBindData toggles and the boolean
     * field insertAssignRule reads to decide whether to save the rule.
     */
    private static final String KEY_CHECKBOXFIELD = "checkboxfield";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // The save button and the position field both route to click, which tells them apart by
        // control key.
        this.addClickListeners("btnsave", "position");
    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        // inputParam: 应聘简历ID
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("简历分配职位接收参数:{}",  SerializationUtils.toJsonString(customParams));
        // When the parameter is missing, nothing is cached, so the label keeps its default text
        // and afterBindData hides the rule checkbox.
        if (customParams.size() == 0 || customParams.get("rsmIDList") == null) {
            return;
        }
        List<Long> rsmList = (List<Long>) customParams.get("rsmIDList");
        this.getPageCache().put("rsmList", JSON.toJSONString(rsmList));
        // 根据简历ID查询邮箱地址
        DynamicObject[] positionNameAndAddress = assignPositionHelper.getPositionNameAndAddress(rsmList);
        // The order of this list matters: assignPosition later pairs futures with cached records
        // by index.
        List<PositionAndAddressDto> assignLists = assignPositionHelper.assignPosition(positionNameAndAddress);
        LOGGER.info("邮箱解析职位和名称结果：{}", SerializationUtils.toJsonString(assignLists));
        this.getPageCache().put("assignLists", JSON.toJSONString(assignLists));
        // 分配简历规则
        RsmAssignRuleDto rsmAssignRule = assignPositionHelper.getRsmAssignRule(assignLists);
        setLabelValue(rsmAssignRule);
    }

    /**
     * Caching "rule" only for a non-null rule makes the presence of that key the signal that a
     * rule exists. The label reads as the mode's display name, then the localized "关键词包含:", then
     * the keyword, with no separators added.
     */
    private void setLabelValue(RsmAssignRuleDto rsmAssignRule) {
        if (rsmAssignRule != null) {
            LOGGER.info("简历分配规则条件：{}", rsmAssignRule.toString());
            this.getPageCache().put("rule", JSON.toJSONString(rsmAssignRule));
            StringBuilder labelText = new StringBuilder();
            labelText.append(EnumUtils.getValueByCode(rsmAssignRule.getDistributedMode(), RsmAssignTypeEnum.class));
            labelText.append(ResManager.loadKDString("关键词包含:", "AssignPositionEditPlugin_0", "tsc-tstpm-formplugin"));
            labelText.append(rsmAssignRule.getKeyword());
            Label labelap = this.getView().getControl("labelap");
            labelap.setText(labelText.toString());
        }
    }

    @Override
    public void afterBindData(EventObject ee) {
        // Absent or empty "rule" hides the checkbox, so no rule can be saved without one.
        String rule = this.getPageCache().get("rule");
        this.getView().setVisible(HRStringUtils.isNotEmpty(rule), KEY_CHECKBOXFIELD);
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            /*
             * 1.保存分配规则
             * 2.分配职位
             * 3.分配成功后调用应聘保存一份到简历档案。每逐一同步，且如果调用失败则弹窗提示接口统一返回的错误信息
             */
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long positionID = dataEntity.getLong("positionid");
            DynamicObject newPosition = RsmPositionHelper.queryOneById(positionID);
            String positionStatus = newPosition.getString("positionstatus");
            // Only status codes "A" and "C" count as usable; any other value notifies the parent
            // view and closes this form without assigning anything.
            List<String> status = Arrays.asList("A", "C");
            if (!status.contains(positionStatus)) {
                this.getView().getParentView().showTipNotification(ResManager.loadKDString("所选职位已失效，请重新选择。", "AssignPositionEditPlugin_1", "tsc-tstpm-formplugin"));
                // The notification is queued on the parent view, so its action is sent explicitly
                // to reach the client before this form closes.
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                return;
            }
            List<PositionAndAddressDto> positionAndAddressDtos = getPositionAndAddressDtos();
            // If even one resume's standard resume is marked deleted, the whole batch is abandoned
            // rather than assigning the rest.
            Map<Long, String> stdRsmStatusMap = UnAllocateRsmHelper.getStdRsmStatusMap(positionAndAddressDtos.stream().map(PositionAndAddressDto::getRsmID).collect(Collectors.toList()));
            if (stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())){
                IFormView tipView = this.getView().getMainView();
                String errorTip = TSCBaseKDString.dataChangedTip();
                IFormView parentView = this.getView().getParentView();
                // When the parent is a BaseView it is closed as well and the more specific change
                // tip replaces the generic data-changed tip; the tip itself always shows on the
                // main view.
                if (parentView instanceof BaseView){
                    parentView.close();
                    this.getView().sendFormAction(parentView);
                    errorTip = UnAllocateRsmHelper.getStdRsmChangeTip();
                }
                tipView.showErrorNotification(errorTip);
                this.getView().sendFormAction(tipView);
                this.getView().close();
                return;
            }
            List<AssignPositionResult> errorList = assignPosition(dataEntity, newPosition);
            // Returning true tells the parent the batch fully succeeded; with any failure the form
            // stays open and shows a result dialog instead.
            if (errorList.isEmpty()) {
                this.getView().returnDataToParent(true);
                this.getView().invokeOperation("close");
            } else {
                addErrorMessage(errorList);
            }
        } else if (HRStringUtils.equals("position", source.getKey())) {
            // The picker is opened with action ID "position", which closedCallBack matches to
            // apply the selection.
            RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, "position"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String closeActionId = closedCallBackEvent.getActionId();
        if(HRStringUtils.equals("position", closeActionId)){
            RsmService.selectedPositionClosedCallBack(this.getView(), returnData);
        }
    }

    /**
     * Each cached record is matched to errors by resume ID and appended as "number:message" with
     * no separator between entries. The success count is the cached size minus the error count, so
     * 5 resumes with 2 errors give a title of 成功: 3份，失败: 2份.
     */
    private void addErrorMessage(List<AssignPositionResult> errorList) {
        List<PositionAndAddressDto> rsmList = getPositionAndAddressDtos();
        StringBuilder errorMessage = new StringBuilder();
        rsmList.forEach(rsm -> errorList.forEach(error -> {
            if (rsm.getRsmID().longValue() == error.getRsmID()) {
                errorMessage.append(rsm.getRsmNumber()).append(":");
                errorMessage.append(error.getMessage());
            }
        }));
        String title = MessageFormat.format(ResManager.loadKDString("分配职位,成功: {0}份，失败: {1}份", "AssignPositionEditPlugin_2", "tsc-tstpm-formplugin"), (rsmList.size() - errorList.size()), errorList.size());
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, errorMessage.toString(), true);
        this.getView().showForm(formShowParameter);
    }


    /**
     * 为缓存中的简历分配职位，并同步到应聘档案
     *
     * @param dataEntity 当前页面数据
     * @param newPosition 所选职位
     * @return 分配失败的简历及原因
     */
    private List<AssignPositionResult> assignPosition(DynamicObject dataEntity, DynamicObject newPosition) {
        // This list is freshly parsed from the cache, so the positionId set below stays on these
        // copies and is not written back.
        List<PositionAndAddressDto> rsmList = getPositionAndAddressDtos();
        // 存放同步结果
        List<Future<List<SaveCandidateResult>>> futureList = new ArrayList<>(rsmList.size());
        // 存放错误信息
        List<AssignPositionResult> errorList = new ArrayList<>(rsmList.size());

        for (PositionAndAddressDto rsm : rsmList) {
            rsm.setPositionId(newPosition.getLong("id"));
            // All tasks are submitted before the rule insert, so the insert on this thread
            // overlaps with the pool work.
            Future<List<SaveCandidateResult>> future = assignPositionThreadPools.submit(
                    () -> assignPositionHelper.appFileJudgmentRepetition(rsm.getRsmID(), newPosition.getLong("id")));
            futureList.add(future);
        }
        // 插入简历分配规则
        insertAssignRule(dataEntity, newPosition);

        // Futures are awaited in submission order, which is why index i also identifies the record
        // in rsmList on timeout. Each wait starts only after the previous one ends, so with n
        // resumes the loop can block up to n times 6 seconds.
        for (int i = 0; i < futureList.size(); i++) {
            try {
                // Only the first result of each task's list is inspected, and a null result is
                // counted as a success.
                SaveCandidateResult saveCandidateResult = futureList.get(i).get(6, TimeUnit.SECONDS).get(0);
                if (saveCandidateResult != null && !saveCandidateResult.isSuccess()) {
                    AssignPositionResult result = new AssignPositionResult(saveCandidateResult.getRsmId(), saveCandidateResult.getMessage());
                    errorList.add(result);
                    LOGGER.error("分配职位调用应聘档案接口：应聘简历ID：{},错误原因：{}", result.getRsmID(), result.getMessage());
                }
            } catch (TimeoutException ex) {
                // 处理超时的情况
                PositionAndAddressDto positionAndAddressDto = rsmList.get(i);
                AssignPositionResult result = new AssignPositionResult(positionAndAddressDto.getRsmID(), "分配职位调用应聘档案接口超时");
                errorList.add(result);
                LOGGER.error("分配职位调用应聘档案接口超时", ex);
            } catch (Exception ex) {
                // 处理异常的情况
                LOGGER.error("分配职位调用应聘档案接口异常", ex);
                throw new KDException(new ErrorCode("", "分配职位调用应聘档案接口异常"));
            }
        }
        return errorList;
    }

    /**
     * Each call parses the cached JSON again and returns new objects, so callers never share
     * instances.
     */
    private List<PositionAndAddressDto> getPositionAndAddressDtos() {
        String assignLists = this.getPageCache().get("assignLists");
        return JSON.parseArray(assignLists, PositionAndAddressDto.class);
    }

    private void insertAssignRule(DynamicObject dataEntity, DynamicObject newPosition) {
        String rule = this.getPageCache().get("rule");
        // Both conditions are required: a rule must have been derived at creation and the user
        // must have ticked the checkbox.
        if (HRStringUtils.isNotEmpty(rule) && dataEntity.getBoolean(KEY_CHECKBOXFIELD)) {
            RsmAssignRuleDto rsmAssignRuleDto = JSON.parseObject(rule, RsmAssignRuleDto.class);
            rsmAssignRuleDto.setPositionId(newPosition.getLong("id"));
            LOGGER.info("新增简历分配规则接口参数：{}", rsmAssignRuleDto.toString());
            // The insert result is only logged; a failed insert does not affect the assignment
            // outcome.
            BizResult bizResult = assignPositionHelper.insertRsmAssignRule(rsmAssignRuleDto);
            LOGGER.info("新增简历分配规则接口：职位ID：{},是否成功:{},错误原因：{}", newPosition.getLong("id"), bizResult.getSuccess(), bizResult.getMessage());
        }
    }
}
