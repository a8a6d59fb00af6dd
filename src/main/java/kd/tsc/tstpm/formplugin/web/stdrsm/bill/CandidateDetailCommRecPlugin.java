/*
 * Embeds the tsrbs_commrec_form form in the flex_commrecbox container of the detail page. After
 * binding, the container is hidden, and a pageOpenType of "msg" or "fol" opens the form straight
 * away, with "fol" also setting its home page to the follow task. Every click first passes a
 * data-status check. The commrec button opens the embedded form and the close icon hides the
 * container. getPageParam gathers the page's custom parameters into a CommRecPageParam that is
 * passed to the embedded form as JSON.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.entity.commrec.CommRecPageParam;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：人才详情页沟通记录
 */
public class CandidateDetailCommRecPlugin extends HRDynamicFormBasePlugin {


    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btn_commrec", "vectorap_close");
    }

    private void checkTypeOpenCommrecForm() {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // Without pageOpenType nothing opens automatically; values other than msg and fol are
        // ignored as well.
        if (params.get("pageOpenType") == null) {
            return;
        }
        if (params.get("pageOpenType").equals("msg")) {
            // 消息打开
            openCommFrom(false);
        } else if (params.get("pageOpenType").equals("fol")) {
            // 跟进任务打开
            openCommFrom(true);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 初始读取沟通记录参数，判断打开页面类型
        getView().setVisible(Boolean.FALSE, "flex_commrecbox");
        // Must follow the hide above, because openCommFrom makes the container visible again.
        checkTypeOpenCommrecForm();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The status check runs before the key is read, so a failed check blocks both opening and
        // hiding the container.
        if (!checkStdRsmDataStatus()) {
            return;
        }
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btn_commrec".equals(key)) {
            openCommFrom(false);
        } else if ("vectorap_close".equals(key)) {
            getView().setVisible(Boolean.FALSE, "flex_commrecbox");
        }
    }

    private void openCommFrom(Boolean isTabFol) {
        getView().setVisible(Boolean.TRUE, "flex_commrecbox");
        FormShowParameter commRecShowParameter = new FormShowParameter();
        OpenStyle commRecOpenStyle = commRecShowParameter.getOpenStyle();
        // The target key together with the InContainer show type loads the form inside
        // flex_commrecform, opened as a new record.
        commRecShowParameter.getOpenStyle().setTargetKey("flex_commrecform");
        commRecShowParameter.setFormId("tsrbs_commrec_form");
        commRecShowParameter.setStatus(OperationStatus.ADDNEW);
        commRecShowParameter.setCustomParam("paramJson", JSON.toJSONString(getPageParam()));
        if (isTabFol) {
            commRecShowParameter.setCustomParam("homePage", "folTask");
        }
        Optional.ofNullable(commRecOpenStyle).ifPresent(style -> style.setShowType(ShowType.InContainer));
        getView().showForm(commRecShowParameter);
    }

    private CommRecPageParam getPageParam() {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        CommRecPageParam commRecPageParam = new CommRecPageParam();
        // Null and empty values are skipped so the parameter keeps its own defaults; other values
        // are passed on through toString.
        if (params.get("pageOpenType") != null && !params.get("pageOpenType").equals("")) {
            commRecPageParam.setPageOpenType(params.get("pageOpenType").toString());
        }
        if (params.get("commrecId") != null && !params.get("commrecId").equals("")) {
            commRecPageParam.setCommrecId(params.get("commrecId").toString());
        }
        // These two are cast to String, so they must be strings or absent.
        if (StringUtils.isNotEmpty((String) params.get("followTaskId"))) {
            commRecPageParam.setFollowTaskId((String) params.get("followTaskId"));
        }
        if (StringUtils.isNotEmpty((String) params.get("openTabPage"))) {
            commRecPageParam.setOpenTabPage((String) params.get("openTabPage"));
        }
        if(kd.bos.util.StringUtils.isNotEmpty((String) params.get("openTabPage"))){
            commRecPageParam.setOpenTabPage((String) params.get("openTabPage"));
        }
        // The id serves as the business id in text form and, parsed as a long, loads the record
        // whose fullname becomes the file name, so the id must be present and numeric.
        commRecPageParam.setBusinessId(String.valueOf(params.get("id")));
        commRecPageParam.setBusinessType("stdrsm");
        commRecPageParam.setSysMessagePageId("tstpm_candidate_detail");
        commRecPageParam.setBusinessAddUrlInfo("&isSimpleStdRsm=1");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(String.valueOf(params.get("id"))));
        commRecPageParam.setAppFileName(stdRsmDy.getString("fullname"));
        return commRecPageParam;
    }

    /**
     * 判断人才或简历的数据状态
     */
    private boolean checkStdRsmDataStatus() {
        // Only the tstpm_candidate_detail form is checked; on any other form id the method returns
        // true and clicks proceed.
        if (StringUtils.equals("tstpm_candidate_detail", this.getView().getFormShowParameter().getFormId())) {
            IFormView view = this.getView();
            FormShowParameter parameter = getView().getFormShowParameter();
            String dataStatus = (String) parameter.getCustomParam("datastatus");
            Long stdRsmId = (Long) parameter.getCustomParam("id");
            String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
            // A non-empty message shows the error on the main view and closes this page through
            // PageUtils; returning false stops click handling.
            if (HRStringUtils.isNotEmpty(validate)) {
                //展示错误提示并关闭当前页面
                PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view, validate);
                return false;
            }
        }
        return true;
    }
}
