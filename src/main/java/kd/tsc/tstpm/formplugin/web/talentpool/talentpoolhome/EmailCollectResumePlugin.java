/*
 * Fills the "emailresumeentity" grid with one row per mailbox, holding the number of resumes
 * collected by email since a start date. Clicking a row's link opens that mailbox's configuration
 * page. When a new form is created, the start date comes from the "past_half_year" period. When
 * the "dataselect" field changes to a non-empty code, the grid reloads for that code's period.
 * Both paths pass the apply-resume header data and the date to queryEmailCollectResumeCount, which
 * clears and rebuilds the grid. The link handler reads the "mailid" value that this rebuild stores
 * in each row.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import java.time.LocalDate;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.MailInfoService;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.MailStatusEnum;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * @Description 邮件采集简历
 */
public class EmailCollectResumePlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the grid's hyperlink listener, so clicks on link cells in
        // "emailresumeentity" reach hyperLinkClick.
        EntryGrid entryGrid = this.getView().getControl("emailresumeentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //获取申请简历单据头实体数据
        DynamicObject[] appResumeDtArrays = TalentPoolFunHelper.queryApplyResumeDtArrays();
        //获取日期最近半年日期
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode("past_half_year"));
        // Uses the same query path as a later period change, so the first view and every reload
        // fill the grid the same way.
        queryEmailCollectResumeCount(appResumeDtArrays, startDate);
    }

    public void propertyChanged(PropertyChangedArgs propertyChangedArgs){

        String fieldName = propertyChangedArgs.getProperty().getName();
        //监控日期变化
        if (HRStringUtils.equals("dataselect",fieldName)){
            // Only the first entry of the change set is read.
            ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
            String newValue = (String) changeData.getNewValue();
            // An empty code, such as a cleared selection, leaves the current grid rows untouched.
            if (HRStringUtils.isNotEmpty(newValue)){
                //获取申请简历单据头实体数据
                DynamicObject[] appResumeDtArrays = TalentPoolFunHelper.queryApplyResumeDtArrays();
                //根据日期code获取具体日期
                LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(newValue));
                queryEmailCollectResumeCount(appResumeDtArrays,startDate);
            }
        }
    }

    /**
     *@Description 查询各邮箱采集简历数量
     *@Param [appResumeDtArrays, startDate]
    */
    private void queryEmailCollectResumeCount(DynamicObject[] appResumeDtArrays, LocalDate startDate){
        // 查询各邮箱采集的简历数量
        List<MailRecycleCount> mailRecycleCountList
                = TalentListFunService.queryEmailCollectResumeCount(appResumeDtArrays, startDate);
        // Clearing comes before the empty check, so an empty result leaves an empty grid instead
        // of rows from the previously chosen period.
        this.getModel().deleteEntryData("emailresumeentity");
        if (mailRecycleCountList.size() < 1){
            return;
        }
        // Creates all rows in one batch. Row indices 0 to n-1 follow list order, and the loop
        // fills them by emailIndex, so 3 results fill rows 0, 1 and 2.
        this.getModel().batchCreateNewEntryRow("emailresumeentity", mailRecycleCountList.size());
        EntryGrid entryGrid = this.getControl("emailresumeentity");
        // Moves the grid back to page 1 so the rebuilt rows are shown from the start.
        entryGrid.setPageIndex(1);
        int emailIndex = 0;
        for (MailRecycleCount mailRecycleCount : mailRecycleCountList){
            this.getModel().setValue("mailid", mailRecycleCount.getMailId(), emailIndex);
            this.getModel().setValue("mailaddress", mailRecycleCount.getMailAddress(), emailIndex);
            this.getModel().setValue("source", mailRecycleCount.getSource(), emailIndex);
            this.getModel().setValue("resumecount", mailRecycleCount.getResumeCount(), emailIndex);
            // The raw status is passed through MailStatusEnum.valuesOf before it is stored in the
            // "mailstatus" cell.
            this.getModel().setValue("mailstatus", MailStatusEnum.valuesOf(mailRecycleCount.getMailStatus()), emailIndex);
            emailIndex++;
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        EntryGrid entryGrid = (EntryGrid)event.getSource();
        // The clicked row index selects an entity from the grid's current data. Its "mailid" was
        // written by queryEmailCollectResumeCount.
        DynamicObject[] dynamicObject = entryGrid.getEntryData().getDataEntitys();
        int rowIndex = event.getRowIndex();
        // Opens the configuration in edit status for both the form and the bill, passing this
        // plugin as the last argument.
        MailInfoService.getInstance().openMailConfigPage(this.getView(), dynamicObject[rowIndex].getLong("mailid"),
                                OperationStatus.EDIT, BillOperationStatus.EDIT, this);
    }
}
