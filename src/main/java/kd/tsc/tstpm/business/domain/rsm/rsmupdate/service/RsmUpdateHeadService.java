/*
 * Fills the head sub-page of the resume update page from the resume entity held by its parent
 * view's model. Because it reads the model, the head reflects edits on that page that have not yet
 * been submitted.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 简历更新页面的头部
 */
public class RsmUpdateHeadService {

    private RsmUpdateHeadService() {
    }

    /**
     * 头部的照片、姓名与摘要（年龄、工作年限、最高学历、最近公司与职位）取自上级页面的模型
     */
    public static void setHeadData(IFormView headView) {
        DynamicObject rsm = headView.getParentView().getModel().getDataEntity();
        String photo = rsm.getString("photo");
        // Without a photo path, the image control keeps whatever it already shows.
        if (photo != null && !photo.isEmpty()) {
            Image image = headView.getControl("photo");
            image.setUrl(HRImageUrlUtil.getImageFullUrl(photo));
        }
        headView.getModel().setValue("fullname", rsm.getString("fullname"));
        List<String> summary = new ArrayList<>();
        // An age of 0 or less is left out; handlerBirthdayChange writes 0 when the birthday is
        // cleared.
        if (rsm.getInt("age") > 0) {
            summary.add(rsm.getInt("age") + "岁");
        }
        DynamicObject education = rsm.getDynamicObject("highesteducation");
        // Items are taken in this order and empty ones are dropped. Example: age 30 with a degree
        // and a recent company, and all other items empty, gives "30岁 | degree | company".
        String[] texts = {ResumeAnalysisHelper.getWorkYearShow(rsm.getInt("workingyears")),
            education == null ? null : education.getString("name"), rsm.getString("recentcompany"), rsm.getString("recentposition")};
        for (String text : texts) {
            if (text != null && !text.isEmpty()) {
                summary.add(text);
            }
        }
        headView.getModel().setValue("summary", String.join(" | ", summary));
    }
}
