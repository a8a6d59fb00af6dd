/*
 * Exercises entering and editing a resume on tstpm_srrsm, plus the delivery list and details
 * pages, all through the runner. Tests seed records with data(...), open pages by command, and
 * check the page model, the visible and enabled state maps, list rows and the stored records. Two
 * paths recur: a saved resume opened under an application file's view, where section saves write
 * straight to the table and log under the file view, and an ADDNEW resume, whose experiences stay
 * in the page and whose submit files an application. Message checks read the static BaseView.LOG,
 * so they depend on command order.
 */
package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.BillList;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/** RS50-RS74: entering and editing a resume, run through the runner as the host joins the plugins. */
class RsmEntryJobsTest extends RunnerSession {

    /**
     * Creates a standard resume first and links the resume to it through stdrsm, so personal-info
     * saves can be traced back to the standard record. Returns the resume id.
     */
    private long savedResume() {
        long std = data("data tstpm_stdrsm name=Wang fullname=Wang phone=13800000001");
        return data("data tstpm_srrsm fullname=Wang gender=1 phone=13800000001 email=w@x.com stdrsm=" + std);
    }

    /** Opens the resume from its application file, as the file's page does. */
    private void openFromAppFile(String form, long rsm) {
        long appFile = data("data tspr_appfile fullname=Wang appres=" + rsm);
        runner.execute("open tssrm_appfile_view bill pkid=" + appFile);
        // Opening with the file view as parent makes section messages log under tssrm_appfile_view
        // and lets contact saves update that parent's model.
        runner.execute("open " + form + " bill pkid=" + rsm + " parent=tssrm_appfile_view");
    }

    /**
     * Returns the newest LOG entry and assumes the last command logged one.
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    /**
     * Switches to an already embedded list page and returns its billlistap rows.
     */
    private DynamicObjectCollection rows(String listEntity) {
        runner.execute("page " + listEntity);
        return ((BillList) runner.current().getControl("billlistap")).getRows();
    }

    @Test
    void savedResumeListsItsExperiencesNewestFirst() {
        long rsm = savedResume();
        data("data tstpm_srrsmworkexp rsm=" + rsm + " company=Acme startdate=2019-01-01 endingdate=2021-06-30");
        data("data tstpm_srrsmworkexp rsm=" + rsm + " company=Beta startdate=2021-07-01 ishitherto=true");
        runner.execute("open tstpm_srrsm bill pkid=" + rsm);
        DynamicObjectCollection rows = rows("tstpm_srrsmworkexp");
        // The ongoing experience started later, so it is listed first; the finished one is second.
        assertEquals("Beta", rows.get(0).getString("company"));
        // Length of work is shown as start ~ end followed by the span: January 2019 to the end of
        // June 2021 is 2 years 5 months.
        assertEquals("2019-01-01 ~ 2021-06-30 (2年5个月)", rows.get(1).getString("showlengthofwork"));
    }

    @Test
    void viewedResumeShowsWorkingYearsAndHidesEditing() {
        long rsm = data("data tstpm_srrsm fullname=Lin workingyears=38");
        runner.execute("open tstpm_srrsm bill status=VIEW pkid=" + rsm);
        // workingyears is in months: 38 is 3×12+2, shown as 3 years 2 months.
        assertEquals("3年2个月", runner.current().getModel().getValue("showworkyears"));
        // The caption is the add-resume title even in VIEW status.
        assertEquals(SrRsmKDString.addRsmTitle(), runner.current().getFormShowParameter().getCaption());
        for (String hidden : new String[] {"bar_peredit", "bar_consave", "flexpanelap1", "panel_applyinfo", "panel_simplersm"}) {
            assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get(hidden), hidden);
        }
    }

    @Test
    void newResumeStartsSimpleAndSwitchesLayout() {
        runner.execute("open tstpm_srrsm bill status=ADDNEW");
        BaseView page = runner.current();
        assertEquals("1", page.getFormShowParameter().getCustomParam("dataSource"));
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_applyinfo"));
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_simplersm"));
        // Complete mode embeds the experience list in the work-experience container and swaps the
        // simple panel for advpanel_wordexp; turning it off swaps them back.
        assertTrue(run("set completemodeck true").contains("show form tstpm_srrsmexplist (InContainer in flexpanelcontent_workexp)"));
        assertEquals(Boolean.FALSE, page.getVisibleStates().get("panel_simplersm"));
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("advpanel_wordexp"));
        runner.execute("set completemodeck false");
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_simplersm"));
        assertEquals(Boolean.FALSE, page.getVisibleStates().get("advpanel_wordexp"));
    }

    @Test
    void ongoingExperienceOpensWithItsEndDateLocked() {
        long rsm = savedResume();
        // The row is stored with both an end date and ishitherto=true.
        long exp = data("data tstpm_srrsmworkexp rsm=" + rsm + " company=Beta startdate=2021-07-01 endingdate=2022-01-01 ishitherto=true");
        runner.execute("open tstpm_srrsm bill pkid=" + rsm);
        rows("tstpm_srrsmworkexp");
        runner.execute("select " + exp);
        runner.execute("click lbl_edit");
        assertEquals("Beta", runner.current().getModel().getValue("company"));
        // Because ishitherto wins, the edit dialog shows no end date and locks the field; clearing
        // the flag unlocks it.
        assertEquals(null, runner.current().getModel().getValue("endingdate"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("endingdate"));
        runner.execute("set ishitherto false");
        assertEquals(Boolean.TRUE, runner.current().getEnabledStates().get("endingdate"));
    }

    @Test
    void addedWorkExperienceIsCheckedStoredAndSummed() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        runner.execute("click btn_addworkexp");
        runner.execute("set company \"Acme\"");
        runner.execute("set startdate 2020-01-01");
        runner.execute("set endingdate 2019-01-01");
        runner.execute("op save");
        // The first save is refused because the start date is after the end date; only the
        // corrected save goes through.
        assertTrue(lastLog().endsWith("tip: 开始日期不能晚于结束日期。"));
        runner.execute("set endingdate 2022-01-01");
        runner.execute("op save");
        assertEquals("Acme", rows("tstpm_srrsmworkexp").get(0).getString("company"));
        // No experience was stored with rsm 0, so the saved row is linked to the open resume.
        assertFalse(ORM.exists("tstpm_srrsmworkexp", new kd.bos.orm.query.QFilter("rsm", "=", 0L).toArray()));
        DynamicObject stored = ORM.loadSingle(rsm, "tstpm_srrsm");
        assertEquals("Acme", stored.getString("recentcompany"));
        // Saving an experience also updates the resume, setting recentcompany and raising
        // waitsubmit.
        assertTrue(stored.getBoolean("waitsubmit"));
    }

    @Test
    void personalInfoNeedsNameAndSyncsTheStandardResume() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        runner.execute("item bar_peredit");
        runner.execute("set fullname \"\"");
        runner.execute("item bar_persave");
        // An empty fullname stops the personal-info save with a required-field tip.
        assertEquals("[tssrm_appfile_view] tip: 请填写必填项：fullname。", lastLog());
        runner.execute("set fullname \"Wang Wei\"");
        long china = data("data bd_country name=China");
        runner.execute("set country " + china);
        // Lyon belongs to a different country than the one chosen, so the save is refused until
        // the native place is a division of the selected country.
        runner.execute("set nativeplace " + data("data bd_admindivision name=Lyon country=" + data("data bd_country name=France")));
        runner.execute("item bar_persave");
        assertEquals("[tssrm_appfile_view] tip: 籍贯不属于所选国家/地区。", lastLog());
        runner.execute("set nativeplace " + data("data bd_admindivision name=Hangzhou country=" + china));
        runner.execute("item bar_persave");
        assertEquals("[tssrm_appfile_view] success: 保存成功。", lastLog());
        long std = ORM.loadSingle(rsm, "tstpm_srrsm").getLong("stdrsm");
        // A successful personal-info save copies fullname to the standard resume found through
        // stdrsm.
        assertEquals("Wang Wei", ORM.loadSingle(std, "tstpm_stdrsm").getString("fullname"));
    }

    @Test
    void contactSaveRejectsABadPhoneAndStoresAGoodOne() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        runner.execute("item bar_conedit");
        runner.execute("set phone \"12345\"");
        runner.execute("item bar_consave");
        // A five-digit phone fails the format check.
        assertEquals("[tssrm_appfile_view] tip: 手机号格式不正确。", lastLog());
        runner.execute("set phone \"+44 7700900123\"");
        runner.execute("item bar_consave");
        // An international number with a plus sign and a space passes; it is stored and copied
        // into the parent file view's model.
        assertEquals("+44 7700900123", ORM.loadSingle(rsm, "tstpm_srrsm").getString("phone"));
        assertEquals("+44 7700900123", runner.current().getParentView().getModel().getValue("phone"));
    }

    @Test
    void jobIntentionAndSelfDescriptionAreStoredOnlyWhenChanged() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        runner.execute("item bar_jobintentionedit");
        runner.execute("set iscompemp true");
        runner.execute("item bar_jobintentionsave");
        assertTrue(ORM.loadSingle(rsm, "tstpm_srrsm").getBoolean("iscompemp"));
        runner.execute("item bar_selfedit");
        runner.execute("set selfevaluation \"Calm\"");
        runner.execute("item bar_selfsave");
        assertEquals("Calm", ORM.loadSingle(rsm, "tstpm_srrsm").getString("selfevaluation"));
        // After the self-evaluation save the field is disabled again, so the section has left edit
        // mode.
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("selfevaluation"));
    }

    @Test
    void draftExperiencesLiveInThePageUntilDeleted() {
        runner.execute("open tssrm_appfile_view bill pkid=" + data("data tspr_appfile fullname=Host"));
        // The resume is new and has no id, so experiences added here stay in the page.
        runner.execute("open tstpm_srrsm bill status=ADDNEW parent=tssrm_appfile_view");
        runner.execute("click btn_addeduexp");
        runner.execute("set specialty \"Physics\"");
        runner.execute("op save");
        long exp = ORM.toLong(rows("tstpm_srrsmeduexp").get(0).getPkValue());
        // Editing with no row selected only logs the select-a-row tip.
        assertTrue(run("click lbl_edit").contains("tip: 请选择要执行的数据。"));
        runner.execute("select " + exp);
        runner.execute("click lbl_edit");
        runner.execute("set specialty \"Optics\"");
        runner.execute("op save");
        assertEquals("Optics", rows("tstpm_srrsmeduexp").get(0).getString("specialty"));
        // The edited draft exists only in the page; no stored row with a nonzero rsm holds it.
        assertFalse(ORM.exists("tstpm_srrsmeduexp", new kd.bos.orm.query.QFilter("rsm", "!=", 0L).and("specialty", "=", "Optics").toArray()));
        runner.execute("select " + exp);
        runner.execute("click lbl_delete");
        runner.execute("confirm Yes");
        // Deleting a draft after confirmation empties the page list.
        assertTrue(rows("tstpm_srrsmeduexp").isEmpty());
    }

    @Test
    void closingADraftWithChangesAsksFirst() {
        runner.execute("open tstpm_srrsm bill status=ADDNEW");
        BaseView page = runner.current();
        // A new resume with no changes closes at once, with no prompt.
        runner.execute("close");
        assertTrue(page.isClosed());
        runner.execute("open tstpm_srrsm bill status=ADDNEW");
        page = runner.current();
        runner.execute("click btn_addworkexp");
        // Saving even an empty experience counts as a change, so closing now asks and the page
        // stays open until Yes.
        runner.execute("op save");
        runner.execute("close");
        assertTrue(lastLog().startsWith("[tstpm_srrsm] confirm (YesNo): 以下内容已修改：工作经历"));
        assertFalse(page.isClosed());
        runner.execute("confirm Yes");
        assertTrue(page.isClosed());
    }

    @Test
    void positionChosenFromOpenPositionsOnly() {
        long open = data("data tssrm_position_add name=Engineer positionstatus=A");
        data("data tssrm_position_add name=Filled positionstatus=B");
        runner.execute("open tstpm_srrsm bill status=ADDNEW");
        BaseView page = runner.current();
        runner.execute("click position");
        // The picker lists only open positions: the status-B row is absent and the status-A row
        // can be chosen.
        assertTrue(((BillList) runner.current().getControl("billlistap")).getRows().stream()
            .noneMatch(r -> "Filled".equals(r.getString("name"))));
        runner.execute("select " + open);
        runner.execute("close");
        assertEquals("Engineer", page.getModel().getValue("position"));
        assertEquals(open, page.getModel().getValue("positionid"));
    }

    @Test
    void deliveryListOpensOneDeliveryWithItsResumeAndOriginalFile() {
        long appFile = data("data tspr_appfile fullname=Zhao");
        // Two deliveries of one application file; only the earlier one has a resume with an
        // original file path and the isfiledisplay flag.
        long first = data("data tstpm_srrdelivery applytime=2024-01-02 appfile=" + appFile + " isfiledisplay=true");
        data("data tstpm_srrdelivery applytime=2024-03-05 appfile=" + appFile);
        data("data tstpm_srrsm fullname=Zhao delivery=" + first + " resumestoadd=/files/zhao.pdf");
        runner.execute("open tstpm_rdeliverylist form fullname=Zhao id=" + appFile);
        DynamicObjectCollection list = (DynamicObjectCollection) runner.current().getModel().getValue("entryentity");
        // The expectations put the later delivery at row 0, where the file-display column reads as
        // not shown, and the earlier one at row 1.
        assertEquals("否", list.get(0).getString("isfiledisplay"));
        assertEquals("候选人", list.get(1).getString("deliveryper"));
        // Following the applytime link on row 1 opens that delivery's details. Its resume has an
        // original file, so the original-resume tab is shown and the file path is passed to the
        // embedded form.
        runner.execute("hyperlink entryentity applytime 1");
        assertEquals("tstpm_rdeliverydetails", runner.current().getEntityId());
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("tab_originalres"));
        assertTrue(BaseView.LOG.contains("[tstpm_rdeliverydetails] show form tssrm_originalresume (InContainer in tab_originalres) params {resumestoadd=/files/zhao.pdf}"));
    }

    @Test
    void positionOfTheApplicationOpensInViewStatus() {
        long position = data("data tssrm_position_add name=Engineer positionstatus=A");
        runner.execute("open tstpm_rdeliverylist form recruposi=" + position + " id=0");
        // Viewing the recruposi field opens the position's view page with that position loaded.
        runner.execute("f7view recruposi");
        assertEquals("tssrm_position_view", runner.current().getEntityId());
        assertEquals("Engineer", runner.current().getModel().getValue("name"));
    }

    @Test
    void otherSchoolNeedsItsNameAndWorkRelationPhoneIsChecked() {
        // Seeds a school row with the id this test treats as the other-school choice; picking it
        // enables othschname, and clearing the school empties and disables that field.
        runner.execute("sql MERGE INTO T_TSRBD_SCHOOL (FID, FNAME) KEY (FID) VALUES (1386848073895945216, 'Other')");
        runner.execute("open tstpm_srrsm bill status=ADDNEW");
        runner.execute("click btn_addeduexp");
        runner.execute("set schoolname 1386848073895945216");
        assertEquals(Boolean.TRUE, runner.current().getEnabledStates().get("othschname"));
        runner.execute("set othschname \"Night School\"");
        runner.execute("set schoolname \"\"");
        assertEquals("", runner.current().getModel().getValue("othschname"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("othschname"));
        runner.execute("close");
        runner.execute("click btn_addworkrelaexp");
        runner.execute("set phone \"12\"");
        // The work-relation phone is checked as soon as it is set, as a field tip, before any
        // save.
        assertEquals("[tstpm_srrsmworkrela] field tip: phone failed: 手机号格式不正确。", lastLog());
    }

    @Test
    void newResumeInSimpleModeIsCheckedAndFilesAnApplication() {
        long position = data("data tssrm_position_add name=Engineer positionstatus=A");
        // Passing positionid when opening fills the position name on the new resume.
        runner.execute("open tstpm_srrsm bill status=ADDNEW positionid=" + position);
        BaseView page = runner.current();
        assertEquals("Engineer", page.getModel().getValue("position"));
        runner.execute("set sfullname \"Qian\"");
        runner.execute("set sbirthday 2000-01-01");
        // Simple-mode fields feed the full ones: sfullname is copied to fullname and sbirthday
        // sets sage.
        assertEquals("Qian", page.getModel().getValue("fullname"));
        assertTrue((Integer) page.getModel().getValue("sage") >= 26);
        runner.execute("op submit");
        // Submit needs a phone or an email, then checks the email format; each failure leaves the
        // page open.
        assertEquals("[tstpm_srrsm] tip: 手机号和邮箱至少填写一项。", lastLog());
        runner.execute("set semail \"qian@\"");
        runner.execute("op submit");
        assertEquals("[tstpm_srrsm] tip: 邮箱格式不正确。", lastLog());
        runner.execute("set semail \"qian@example.com\"");
        runner.execute("op submit");
        // A valid submit closes the page and files one application whose resume carries the email,
        // with a single stored resume.
        assertTrue(page.isClosed());
        DynamicObject appFile = ORM.load("tspr_appfile", new kd.bos.orm.query.QFilter("position", "=", position).toArray(), null, 0).get(0);
        assertEquals("qian@example.com", appFile.getDynamicObject("appres").getString("email"));
        assertEquals(1, ORM.query("tstpm_srrsm", "id", new kd.bos.orm.query.QFilter("email", "=", "qian@example.com").toArray(), null, 0).size());
    }

    @Test
    void repeatedApplicationCanOverwriteTheEarlierResume() {
        long position = data("data tssrm_position_add name=Tester positionstatus=A");
        // Submits two complete resumes with the same phone to the same position; the second one
        // meets the repeated-apply prompt.
        for (String name : new String[] {"Sun", "Sun Li"}) {
            runner.execute("open tstpm_srrsm bill status=ADDNEW positionid=" + position);
            runner.execute("set completemodeck true");
            runner.execute("set fullname \"" + name + "\"");
            runner.execute("set phone \"13822223333\"");
            runner.execute("click btn_addworkexp");
            runner.execute("set company \"" + name + " Co\"");
            runner.execute("op save");
            runner.execute("op submit");
        }
        assertEquals("tstpm_repeatedapplyprompt", runner.current().getEntityId());
        runner.execute("click btnupdate");
        runner.execute("confirm Yes");
        // After update and confirm, the success entry is second from last in LOG.
        assertEquals("[tstpm_srrsm] success: 更新成功。", BaseView.LOG.get(BaseView.LOG.size() - 2));
        List<DynamicObject> stored = ORM.load("tstpm_srrsm", new kd.bos.orm.query.QFilter("phone", "=", "13822223333").toArray(), null, 0);
        // The earlier resume was overwritten rather than duplicated: one row with the second name
        // and its company as recentcompany.
        assertEquals(1, stored.size());
        assertEquals("Sun Li", stored.get(0).getString("fullname"));
        assertEquals("Sun Li Co", stored.get(0).getString("recentcompany"));
    }

    @Test
    void endedApplicationOrDeletedResumeCannotBeEdited() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        // Application status C marks the process as ended, so adding an experience is refused.
        runner.execute("sql UPDATE T_TSPR_APPFILE SET FAPPSTATUS = 'C' WHERE FAPPRESID = " + rsm);
        runner.execute("click btn_addeduexp");
        assertEquals("[tstpm_srrsm] tip: 应聘流程已结束，简历不可编辑。", lastLog());
        // With the resume row deleted, entering personal-info edit is refused. The edit button
        // stays visible, which shows the section never switched into edit mode.
        runner.execute("sql DELETE FROM T_TSTPM_RSM WHERE FID = " + rsm);
        runner.execute("item bar_peredit");
        assertEquals("[tstpm_srrsm] tip: 简历已被删除，请刷新页面。", lastLog());
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("bar_peredit"));
    }
}
