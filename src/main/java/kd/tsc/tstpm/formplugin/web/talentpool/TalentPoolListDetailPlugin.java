/*
 * Shows a detail card for one candidate, identified by the "pkId" custom parameter. When the page
 * is created, it records its own page id under that candidate id in a JSON map stored in the
 * parent view's page cache. Before binding, it loads the candidate's resume row and sets the
 * photo. With the row's source resume id, it then fills the highest-education labels and the
 * labels for the first two sorted work experiences, and embeds a label form. A candidate row
 * without a source resume id stops after the photo.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.common.utils.CandidateSortUtil;

import org.apache.commons.lang3.StringUtils;

public class TalentPoolListDetailPlugin extends HRDataBaseList implements ClickListener {
    /**
     * Key of the container that the embedded label form is shown in.
     */
    private static final String LABEL_PANEL = "label_panel";



    @Override
    public void afterCreateNewData(EventObject e) {
        // The parent cache entry "childpages" holds a JSON map from candidate id to page id, so
        // the parent view can look up the page that shows each candidate.
        String pkId = (String) this.getView().getFormShowParameter().getCustomParam("pkId");
        String childPagesStr = this.getView().getParentView().getPageCache().get("childpages");
        Map<String,String> childPages;
        // A missing or empty cache entry starts a new map, and the first child page then creates
        // the entry.
        if (HRStringUtils.isNotEmpty(childPagesStr)){
            childPages  = SerializationUtils.fromJsonString(childPagesStr, Map.class);
        }else{
            childPages  = Maps.newHashMap();
        }
        // The cache is written only when the stored page id differs, so a new page for the same
        // pkId replaces the old mapping.
        if(!HRObjectUtils.equals(childPages.get(pkId),this.getView().getFormShowParameter().getPageId() )) {
            childPages.put(pkId, this.getView().getFormShowParameter().getPageId());
            this.getView().getParentView().getPageCache().put("childpages", SerializationUtils.toJsonString(childPages));
        }
    }

    @Override
    public void beforeBindData(EventObject e) {

        FormShowParameter parameter = this.getView().getFormShowParameter();

        String pkId = (String) parameter.getCustomParam("pkId");

        // With no pkId nothing is queried and every control keeps its default content.
        if(pkId == null){

            return;
        }

        // 候选人数据
        HRBaseServiceHelper stdServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
        String selectStd = "id,photo,phone,email,sourcevid";
        // pkId must parse as a long, otherwise Long.parseLong throws NumberFormatException.
        QFilter stdFilter = new QFilter("id","in",Long.parseLong(pkId));
        DynamicObject[] stdDynObj = stdServiceHelper.query(selectStd,new QFilter[]{stdFilter});
        if (HRArrayUtils.isEmpty(stdDynObj)) {
            return;
        }

        // 头像
        Image head = getControl("photo");
        // The image URL is set only for a non-null, non-empty photo value, otherwise the control
        // keeps its default image.
        if (stdDynObj[0].get("photo") != null && !"".equals(stdDynObj[0].get("photo"))) {
            head.setUrl(HRImageUrlUtil.getImageFullUrl(stdDynObj[0].get("photo").toString()));
        }

        // 源简历id
        String souId = stdDynObj[0].getString("sourcevid");
        // A candidate without a source resume id shows only the photo.
        if (souId == null) {
            return;
        }


        // 学校、专业、学位

        this.setHigSchoolData(souId);

        // 公司、职位、工作始止时间及工作年限
        this.setWorkExpData(souId);

        // 标签
        this.setLabelInfo(souId);



    }

    // 学校、专业、学位
    private void setHigSchoolData(String pkId) {

        // 学历经历数据 源简历id
        HRBaseServiceHelper eduServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdeduexp");
        // The values passed into this method and the next ones are the source resume id, matched
        // against the "stdrsm" field of the experience entities.
        String selectPro = "id,ishighestedu,schoolname,specialtyname,education";
        QFilter eduFilter = new QFilter("stdrsm","=",Long.parseLong(pkId));
        QFilter degreeFilter = new QFilter("ishighestedu","=","1");
        // Only rows flagged as highest education are returned; if several match, each one
        // overwrites the labels, so the last row returned is shown.
        DynamicObject[] dynObj = eduServiceHelper.query(selectPro,new QFilter[]{eduFilter, degreeFilter});
        if (HRArrayUtils.isEmpty(dynObj)) {
            return;
        }
        for (DynamicObject dynamicObject : dynObj) {
            Boolean highestedu = (Boolean) dynamicObject.get("ishighestedu");
            if (highestedu) {
                Label schoolLab = getControl("schoolname");
                // School and education are reference objects, so their "name" is shown; a null
                // reference sets the label text to null.
                schoolLab.setText(dynamicObject.get("schoolname") != null ? dynamicObject.getDynamicObject("schoolname").get("name").toString() :null);
                Label majorLab = getControl("specialtyname");
                Object object = dynamicObject.get("specialtyname");
                majorLab.setText(object != null ? object.toString() : null);
                Label degreeLab = getControl("education");
                degreeLab.setText(dynamicObject.get("education") != null ? dynamicObject.getDynamicObject("education").get("name").toString() : null);
            }
        }
    }

    // 公司、职位、工作始止时间及工作年限
    private void setWorkExpData(String pkId) {

        HRBaseServiceHelper workServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdworkexp");
        String selectPro = "id,startdate,endingdate,createtime,companyname,positionname";
        QFilter workFilter = new QFilter("stdrsm","=",Long.parseLong(pkId));
        DynamicObject[] dynObj = workServiceHelper.query(selectPro,new QFilter[]{workFilter});
        // The experiences are ordered by start date, ending date and creation time; entry 0 fills
        // the "first" labels and entry 1 fills the "second" labels. With fewer than two entries,
        // the labels that are not reached keep their defaults.
        List<DynamicObject> objects = CandidateSortUtil.sortExperience(dynObj, "startdate", "endingdate", "createtime");
        if (objects.size() > 0) {
            Label firstNameLab = getControl("companyfirstname");
            firstNameLab.setText(objects.get(0).get("companyname") != null ? objects.get(0).get("companyname").toString() : null);
            Label firstPositionLab = getControl("companyfirstposition");
            firstPositionLab.setText(objects.get(0).get("positionname") != null ? objects.get(0).get("positionname").toString() : null);

            Date startDate = objects.get(0).getDate("startdate");
            Date endDate = objects.get(0).getDate("endingdate");
            Label firstTimeLab = getControl("companyfirsttime");
            firstTimeLab.setText(formatDataInfo(startDate, endDate));
            // The month count between the two dates is turned into display text and wrapped in
            // parentheses, so text "X" becomes "(X)"; blank text gives an empty label.
            int workTime = ResumeAnalysisHelper.calMonthByStartDate(startDate,endDate);
            String lengthOfWork = ResumeAnalysisHelper.getWorkYearShow(workTime);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append('(').append(lengthOfWork).append(')');
            lengthOfWork = StringUtils.isBlank(lengthOfWork) ? "" : stringBuilder.toString();
            Label firstCountLab = getControl("companyfirstcount");
            firstCountLab.setText(lengthOfWork);

        }
        if (objects.size() > 1) {
            Label secondNameLab = getControl("companysecondname");
            secondNameLab.setText(objects.get(1).get("companyname") != null ? objects.get(1).get("companyname").toString() : null);
            Label secondPositionLab = getControl("companysecondposition");
            secondPositionLab.setText(objects.get(1).get("positionname") != null ? objects.get(1).get("positionname").toString() : null);

            Date startDate = objects.get(1).getDate("startdate");
            Date endDate = objects.get(1).getDate("endingdate");
            Label secondTimeLab = getControl("companysecondtime");
            secondTimeLab.setText(formatDataInfo(startDate, endDate));

            int workTime = ResumeAnalysisHelper.calMonthByStartDate(startDate,endDate);
            String lengthOfWork = ResumeAnalysisHelper.getWorkYearShow(workTime);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append('(').append(lengthOfWork).append(')');
            lengthOfWork = StringUtils.isBlank(lengthOfWork) ? "" : stringBuilder.toString();
            Label secondCountLab = getControl("companysecondcount");
            secondCountLab.setText(lengthOfWork);

        }

    }

    /**
     * Opens the label display form inside LABEL_PANEL for the source resume id, typed as
     * OUT_STDRSM, in detail mode with its buttons hidden.
     */
    private void setLabelInfo(String pkId) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbd_label_show");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(LABEL_PANEL);
        showParameter.setCustomParam("id", pkId);
        showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.OUT_STDRSM.getId()));
        showParameter.setCustomParam("isshowbutton", Boolean.FALSE);
        showParameter.setCustomParam("ishidemorebtn", Boolean.TRUE);
        showParameter.setCustomParam("pagetype", "detail");
        showParameter.setSendToClient(true);
        showParameter.setCustomParam("excludeCategorys", null);
        this.getView().showForm(showParameter);
    }

    /**
     * Formats both dates as yyyy-MM-dd joined by "~". A missing side becomes empty, so a start of
     * 2020-03-01 with no end gives "2020-03-01~". When both dates are null, null is returned,
     * which sets the label text to null.
     */
    private String formatDataInfo(Date startDate, Date endDate) {

        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM-dd");

        String startTime = "";
        String endTime = "";

        if(startDate == null && endDate == null){

            return null;
        }

        if(startDate != null){
            startTime = yearMonthFormat.format(startDate);

        }

        if(endDate != null){
            endTime = yearMonthFormat.format(endDate);
        }

        return startTime + "~" + endTime;
    }


}
