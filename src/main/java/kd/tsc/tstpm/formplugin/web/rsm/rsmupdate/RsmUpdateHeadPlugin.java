/*
 * Drives the header panel of the resume update page, a child of the view whose model holds the
 * resume. The edit label hides the header display, caches the parent's data entity under
 * panel_perinfo and jumps to the anchor_preinfo anchor. A photo upload shows the image here and
 * stores its URL in the parent's photo field. Both handlers end by sending the parent's actions,
 * since they change the parent rather than this view.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmUpdateHeadService;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.RsmUpdateService;

public class RsmUpdateHeadPlugin extends HRDynamicFormBasePlugin implements UploadListener {

    private static final Log LOG = LogFactory.getLog(RsmUpdateHeadPlugin.class);


    @Override
    public void registerListener(EventObject event) {
        Image image = this.getControl("photo");
        image.addUploadListener(this);
        this.addClickListeners("lbl_edit");
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            if ("lbl_edit".equals(key)) {
                IFormView parentView = getView().getParentView();
                RsmUpdateService.setRsmUpdateHeadDisplay(parentView, false);
                IPageCache pageCache = parentView.getPageCache();
                // Keeps a copy of the parent's current data entity under panel_perinfo in the
                // parent's page cache as editing begins.
                RsmUpdateService.cacheDataModel(pageCache, "panel_perinfo",
                        parentView.getModel().getDataEntity());
                RsmUpdateService.loadAnchor(parentView, "anchor_preinfo");
                getView().sendFormAction(parentView);
            }
        }
    }


    @Override
    public void afterUpload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        if (null != urls && urls.length > 0) {
            // Only the first uploaded URL is used; the image control gets the full URL, while the
            // parent model keeps the URL as returned by the upload.
            String url = (String) urls[0];
            LOG.info("RsmUpdateHeadPlugin.afterUpload.url={}", url);
            Image image = getView().getControl("photo");
            if (HRStringUtils.isNotEmpty(url)) {
                image.setUrl(HRImageUrlUtil.getImageFullUrl(url));
            }
            IFormView parentView = getView().getParentView();
            // The parent's photo field is set even for an empty URL, whereas the image only
            // changes for a non-empty one.
            parentView.getModel().setValue("photo", url);
            getView().sendFormAction(parentView);
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // Header controls are filled by RsmUpdateHeadService once the form's data is created.
        RsmUpdateHeadService.setHeadData(this.getView());
    }
}
