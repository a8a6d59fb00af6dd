/*
 * Previews a stored resume file in an embedded frame and offers a download link. On creation the
 * file path from custom parameter "resumestoadd" is cached and turned into a preview URL for the
 * iframe; a non-empty "isshowdownload" hides the download panel. The download label is visible
 * only when an "appFileId" parameter is present. Clicking it checks a permission before
 * downloading the cached path.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class OriginalResumePlugin extends HRDynamicFormBasePlugin implements ClickListener {
    private final static Log logger = LogFactory.getLog(OriginalResumePlugin.class);

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        Label label = this.getView().getControl("downresume");
        label.addClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        String filePath = (String) getView().getFormShowParameter().getCustomParam("resumestoadd");
        //系统简历（候选人）查看时，不显示下载panel
        String isShowdownLoad = (String) getView().getFormShowParameter().getCustomParam("isshowdownload");
        // Any non-empty value hides the panel, including a literal "false".
        if (HRStringUtils.isNotEmpty(isShowdownLoad)){
            getView().setVisible(Boolean.FALSE, "downpanelap");
        }
        // The path is kept in the page cache because click runs in a later request and reads it
        // back from there.
        this.getPageCache().put("resumestoadd", filePath);
        preview(filePath);
    }
    @Override
    public void afterBindData(EventObject ee){
        Boolean isDownload = this.getView().getFormShowParameter().getCustomParam("appFileId") != null;
        this.getView().setVisible(isDownload, "downresume");

    }

    private void preview(String filePath) {
        // With an empty path the iframe source is never set, so nothing is previewed.
        if (HRStringUtils.isNotEmpty(filePath)) {
            String attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(filePath);
            String csrfTokenValue = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
            // The session's CSRF token is added as the kd_cs_ticket query parameter, and
            // "#toolbar=0" comes last so it stays a fragment rather than part of the query.
            attachmentPreviewUrl = attachmentPreviewUrl + "&kd_cs_ticket=" + csrfTokenValue + "#toolbar=0";
            logger.info("attachmentPreviewUrl.print");
            IFrame resumeIframe = this.getView().getControl("resumeiframe");
            resumeIframe.setSrc(attachmentPreviewUrl);
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(),"downresume")){
            // The check is for the current user against app "tsrsc", entity "tsrsc_appfile_viewm"
            // and the given permission item; without it no download happens.
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsrsc", "tsrsc_appfile_viewm", "2ACKSCDW6VKE");
            if (!hasPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“全部候选人”的“下载原始简历”权限，请联系管理员。", "AppFileResManagerHelper_11", "tsc-tstpm-formplugin"));
                return;
            }
            String filePath = this.getView().getPageCache().get("resumestoadd");
            String attachmentDownloadUrl= UrlService.getAttachmentFullUrl(filePath);
           this.getView().download(attachmentDownloadUrl);
        }
    }
}
