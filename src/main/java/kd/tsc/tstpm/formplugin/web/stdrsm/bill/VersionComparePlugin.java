/*
 * Dialog that confirms referencing an older standard-resume version. On creation it fills three
 * labels with the selected and current version numbers. It then embeds a comparison form in a flex
 * container, passing the resume id and version id. A click re-checks the resume's status against
 * the parent's "datastatus". On failure it shows the error and closes pages. Otherwise it sends
 * the version and resume ids to the parent through the "donothing" operation, refreshes the head
 * template page found through the grandparent's cache, and closes itself.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.formplugin.web.stdrsm.util.VersionCompareHelper;

/**
 * @Description 版本比较页面
 */

public class VersionComparePlugin extends HRDynamicFormBasePlugin {
    public static final String BTNOK = "btnok";
    public static final String SELECTEDVERSION = "selectedversion";
    public static final String CURRENTVERSION = "currentversion";


    @Override
    public void registerListener(EventObject e) {
        // The tips label is registered as well as the OK button. The click handler does not check
        // the source key, so both start the same confirm flow.
        Label label = this.getView().getControl("tipslabel");
        label.addClickListener(this);
        this.addClickListeners( new String[]{BTNOK});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long stdRsmId = (Long) formShowParameter.getCustomParam("stdRsmId");
        //获取父页面传入的数据状态
        String dataStatus = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("datastatus");
        //校验简历详情状态
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId,dataStatus);
        // A non-empty message means the resume is no longer in the state the parent expected, so
        // nothing is referenced.
        if (HRStringUtils.isNotEmpty(validate)) {
            //关闭引用版本页面
            PageUtils.showErrorNotificationAndClosePage(getView().getMainView(), getView(), getView().getParentView().getParentView(), validate);
            return;
        }

        //通知父页面引用所选版本
        Long vid = (Long)this.getView().getFormShowParameter().getCustomParam("vid");
        IFormView parentView = this.getView().getParentView();
        OperateOption operateOption = OperateOption.create();
        // Ids travel as strings in the operation option. The parent reads them as the "vid" and
        // "stdrsm" variables.
        operateOption.setVariableValue("vid",String.valueOf(vid));
        operateOption.setVariableValue("stdrsm", String.valueOf(stdRsmId));
        parentView.invokeOperation("donothing",operateOption);
        // The operation ran on the parent view, so its result is sent to the client from here.
        this.getView().sendFormAction(parentView);
        // The head template page id is kept in the grandparent's cache, while the view itself is
        // looked up from this view.
        String headTemplatePageId = this.getView().getParentView().getParentView().getPageCache().get("tstpm_head_templatepageid");
        IFormView headTemplateView = this.getView().getView(headTemplatePageId);
        headTemplateView.invokeOperation("refresh");
        this.getView().sendFormAction(headTemplateView);
        //关闭当前页面(引用版本页面)
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取前置页面选中的版本
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = showParameter.getCustomParams();
        Long stdRsmId = (Long) showParameter.getCustomParam("stdRsmId");
        Label label = this.getView().getControl("tipslabel");
        // Prefixes the raw number, so a selected version of 3 is shown as "V3".
        String selectVersion = "V" + customParams.get("selectedVersion");
        label.setText(String.format(Locale.ROOT, ResManager.loadKDString("引用 %s 版本生成最新版本，此版本会作为标准简历的显示版本", "VersionComparePlugin_2", "tsc-tstpm-formplugin", new Object[0]), selectVersion));
        Label selectedVersionLabel = this.getView().getControl(SELECTEDVERSION);
        selectedVersionLabel.setText(String.format(Locale.ROOT, ResManager.loadKDString("( %s 版本)", "VersionComparePlugin_3", "tsc-tstpm-formplugin", new Object[0]), selectVersion));
        Label currentVersionLabel = this.getView().getControl(CURRENTVERSION);
        // The current version comes from "total_version". For example, 5 fills the "( %s 版本)"
        // pattern as "( V5 版本)".
        currentVersionLabel.setText(String.format(Locale.ROOT, ResManager.loadKDString("( %s 版本)", "VersionComparePlugin_3", "tsc-tstpm-formplugin", new Object[0]), "V"+customParams.get("total_version")));
        Long vid = (Long) this.getView().getFormShowParameter().getCustomParam("vid");

        // 版本比较界面展示
        Container container = getControl("versioncompareflex");
        // The helper returns a show parameter for form "tstpm_compare_version" aimed at the
        // container. The ids are added before showForm so the embedded form receives them.
        FormShowParameter parameter = VersionCompareHelper.setFlexFormShow(container, "allexperiencesflex", "tstpm_compare_version");
        //自定义参数，简历id
        parameter.setCustomParam("stdRsmId", stdRsmId);
        parameter.setCustomParam("vid", vid);
        // 在Flex容器中展示版本比较表单
        this.getView().showForm(parameter);
    }
}
