/*
 * Drives the header area of a candidate or resume page by handing its events to a HeaderService
 * implementation picked from the "page_type" custom parameter. initHeadService must run before the
 * service is used, so registerListener, afterCreateNewData, click and afterUpload each call it
 * first. The chosen service supplies the click keys to listen for, the controls to hide and the
 * initial data, and it handles button clicks and photo saving. On the candidate detail form,
 * clicks and uploads first pass a resume status check; if that check fails, an error is shown, the
 * page closes and the action stops.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.PreviewResumeHeaderService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.StdRscRsmHeadService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.StdRsmHeadService;
import kd.tsc.tstpm.business.domain.stdrsm.detail.UnAllocateRsmHeaderService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tstpm.common.enums.MainPageTypeEnum;

import org.apache.commons.lang3.StringUtils;

public class HeadTemplatePlugin extends HRDynamicFormBasePlugin implements UploadListener {

    private static final Log logger = LogFactory.getLog(HeadTemplatePlugin.class);
    private static final String STD_RSM_DETAIL = "tstpm_candidate_detail";
    /**
     * 头部服务类
     */
    private HeaderService headService = null;


    @Override
    public void registerListener(EventObject evt) {
        // The service has to exist before its click keys can be read on the next lines.
        initHeadService();//初始化
        Image candPic = getControl("photo");
        candPic.addUploadListener(this);//图片上传事件
        // The service decides which control keys raise click events, so the header buttons differ
        // by page type.
        addClickListeners(headService.getClickListeners().toArray(new String[0]));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Relies on headService having been set in registerListener; the service returns the keys
        // of controls to hide for this view.
        getView().setVisible(Boolean.FALSE, headService.getHideItemList(getView()).toArray(new String[0]));
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        initHeadService();
        // These four controls are hidden on every page type, before the service fills in the
        // header data.
        getView().setVisible(Boolean.FALSE, new String[]{"vectorap431", "flexpanelap221", "labelap511", "flexpanelap261"});
        headService.initData(getView());
    }

    @Override
    public void click(EventObject evt) {
        // 操作前置校验
        if (!checkStdRsmDataStatus(this.getView())) {
            return;
        }
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        initHeadService();
        headService.click(getView(), key);
    }

    /**
     * 上传之前
     */
    public void beforeUpload(BeforeUploadEvent evt) {
        // 操作前置校验
        if (!checkStdRsmDataStatus(this.getView())) {
            // Cancelling stops the upload, so afterUpload does not run for it.
            evt.setCancel(true);
            return;
        }
    }

    /**
     * 上传之后
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        logger.info("HeadInfoPlugin.afterUpload.start");
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        logger.info("HeadInfoPlugin.afterUpload.key:[{}]", key);
        // Only the photo image control is handled; uploads from any other control are ignored.
        if (StringUtils.equals("photo", key)) {
            Image candPic = (Image) control;
            logger.info("HeadInfoPlugin.afterUpload.length:[{}]", evt.getUrls().length);

            // An upload that returns no URL changes nothing. Otherwise only the first URL is used.
            if (evt.getUrls().length > 0) {
                String url = (String) evt.getUrls()[0];
                logger.info("HeadInfoPlugin.afterUpload.url:[{}]", url);
                initHeadService();
                // The record id comes from the page's "id" custom parameter, and the photo is
                // saved against that record before the image is refreshed.
                Long objId = (Long) getView().getFormShowParameter().getCustomParam("id");
                headService.savePhoto(objId, url);
                // The stored URL is relative, so it is turned into a full image URL before it is
                // displayed.
                candPic.setUrl(HRImageUrlUtil.getImageFullUrl(url));
            }
        }
    }


    private void initHeadService() {
        // A value under the page cache key "HeaderService" skips the lookup and reuses the service
        // held in the form show parameter.
        String headServiceString = getPageCache().get("HeaderService");
        if (headServiceString == null) {
            // The page type picks one of six services. When the type matches none of them,
            // headService keeps whatever value it already had.
            String pageType = (String) getView().getFormShowParameter().getCustomParam("page_type");
            if (MainPageTypeEnum.APP_FILE.getType().equals(pageType)) {
                headService = AppFileMService.getAppFileHeaderService(pageType);
            } else if (MainPageTypeEnum.STD_RSM.getType().equals(pageType)) {
                headService = new StdRsmHeadService();
            } else if (MainPageTypeEnum.PREVIEW_RSM.getType().equals(pageType)) {
                headService = new PreviewResumeHeaderService();
            } else if (MainPageTypeEnum.UN_ALLOCATE.getType().equals(pageType)) {
                headService = new UnAllocateRsmHeaderService();
            } else if (MainPageTypeEnum.RSC_APP_FILE.getType().equals(pageType)) {
                headService = AppFileMService.getRscAppFileHeaderService(pageType);
            } else if (MainPageTypeEnum.STD_RSCRSM.getType().equals(pageType)) {
                headService = new StdRscRsmHeadService();
            }
            // The selected service is kept as a custom parameter of the form show parameter.
            this.getView().getFormShowParameter().setCustomParam("HeaderService", headService);
        } else {
            headService = (HeaderService) this.getView().getFormShowParameter().getCustomParam("HeaderService");
        }
    }



    /**
     * Returns true when the action may go on. Only the form "tstpm_candidate_detail" is checked,
     * so every other form passes.
     */
    private boolean checkStdRsmDataStatus(IFormView view){
        String formId = view.getFormShowParameter().getFormId();
        // 候选人详情页校验标准简历状态
        if (StringUtils.equals(STD_RSM_DETAIL,formId)){
            String dataStatus = (String)view.getFormShowParameter().getCustomParam("datastatus");
            long stdRsmId = (Long) view.getFormShowParameter().getCustomParam("id");
            // A non-empty result is an error message about the standard resume's status for this
            // id and data status, and an empty result means the status is valid.
            String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId,dataStatus);
            if (HRStringUtils.isNotEmpty(validate)){
                // Shows the message on the main view and closes the page, so the caller must stop
                // its action when false is returned.
                PageUtils.showErrorNotificationAndClosePage(view.getMainView(),view,view,validate);
                return false;
            }
        }
        return true;
    }
}
