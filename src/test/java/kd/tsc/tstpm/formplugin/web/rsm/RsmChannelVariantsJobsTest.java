/*
 * Drives the channel resume page (tstpm_scsrrsm) and the application-form resume page
 * (tstpm_srscarfmrsm) through the shared runner. Records are seeded with data(...), and text
 * commands open pages, click controls, set fields and run operations. Each test then checks one of
 * three places: the current page's model and its visible or enabled maps, the rows of a list page
 * the runner switches to, or the stored records through ORM. Message checks read the static
 * BaseView.LOG, so they depend on which command ran last. Pages opened with
 * parent=tssrm_appfile_view run as children of an application file's view.
 */
package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/** RS89-RS120: the recruiting-channel (tsrsc) and application-form (ARF) resume pages, through the runner. */
class RsmChannelVariantsJobsTest extends RunnerSession {

    /**
     * Seeds a resume, then an application file whose appres points at it. It opens that file's
     * view first, so the resume form can be opened with it as parent, which is how the section
     * tips later end up under the file view's name. It returns the resume id so tests can match
     * list rows and stored records against it.
     */
    private long openFromAppFile(String form) {
        long rsm = data("data tstpm_srrsm fullname=Sun gender=1 phone=13800000009");
        runner.execute("open tssrm_appfile_view bill pkid=" + data("data tspr_appfile fullname=Sun appres=" + rsm));
        runner.execute("open " + form + " bill pkid=" + rsm + " parent=tssrm_appfile_view");
        return rsm;
    }

    /**
     * Switches the runner to the named list page and reads its billlistap rows. The list must
     * already be embedded in an open page, because the runner is only told to switch to it, not to
     * open it.
     */
    private DynamicObjectCollection rows(String listEntity) {
        runner.execute("page " + listEntity);
        return ((BillList) runner.current().getControl("billlistap")).getRows();
    }

    /**
     * Reads the newest LOG entry, so it assumes the preceding command logged at least one line.
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    @Test
    void channelPageSavesAnExperienceFromItsOwnDialogAndViewsIt() {
        long rsm = openFromAppFile("tstpm_scsrrsm");
        runner.execute("click btn_addprjexp");
        // The add button opens the channel's own experience dialog rather than the shared resume
        // dialog.
        assertEquals("tstpm_scsrrsmprjexp", runner.current().getFormShowParameter().getFormId());
        runner.execute("set projectname \"Bridge\"");
        runner.execute("op save");
        DynamicObjectCollection rows = rows("tstpm_srrsmprjexp");
        assertEquals("Bridge", rows.get(0).getString("projectname"));
        // The saved experience row carries the parent resume's id in rsm, which shows that a
        // resume opened by pkid links its experiences straight away.
        assertEquals(rsm, rows.get(0).getLong("rsm"));
        runner.execute("select " + rows.get(0).getPkValue());
        runner.execute("click lblview");
        FormShowParameter shown = runner.current().getFormShowParameter();
        // Viewing a selected row opens it in VIEW status, with the bill parameter's right flag
        // set.
        assertEquals("VIEW", shown.getStatus().name());
        assertTrue(((BillShowParameter) shown).isHasRight());
    }

    @Test
    void channelPageInViewHidesEditingAndItsListEditsAndDeletesExperiences() {
        long rsm = data("data tstpm_srrsm fullname=Lu workingyears=14");
        long exp = data("data tstpm_srrsmworkexp rsm=" + rsm + " company=Beta startdate=2021-07-01");
        runner.execute("open tstpm_scsrrsm bill status=VIEW pkid=" + rsm);
        // workingyears holds months: 14 months shows as 1 year 2 months.
        assertEquals("1年2个月", runner.current().getModel().getValue("showworkyears"));
        // The VIEW status hides the editing bar and the apply and simple-resume panels; the
        // control key is passed as the message so a failure names the panel that stayed visible.
        for (String hidden : new String[] {"bar_selfedit", "flexpanelap11", "panel_applyinfo", "panel_simplersm"}) {
            assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get(hidden), hidden);
        }
        runner.execute("close");
        runner.execute("open tssrm_appfile_view bill pkid=" + data("data tspr_appfile fullname=Lu appres=" + rsm));
        runner.execute("open tstpm_scsrrsm bill pkid=" + rsm + " parent=tssrm_appfile_view");
        rows("tstpm_srrsmworkexp");
        // Editing with no row selected only logs the select-a-row tip.
        assertTrue(run("click lbl_edit").contains("tip: 请选择要执行的数据。"));
        runner.execute("select " + exp);
        runner.execute("click lbl_edit");
        assertEquals("Beta", runner.current().getModel().getValue("company"));
        assertEquals("EDIT", runner.current().getStatus().name());
        runner.execute("set company \"Gamma\"");
        runner.execute("op save");
        assertEquals("Gamma", rows("tstpm_srrsmworkexp").get(0).getString("company"));
        // The edit reaches both the refreshed list and the stored row, because this resume already
        // exists.
        assertEquals("Gamma", ORM.loadSingle(exp, "tstpm_srrsmworkexp").getString("company"));
        runner.execute("select " + exp);
        runner.execute("click lbl_delete");
        // Delete asks for confirmation first; only after Yes is the row gone from both the list
        // and the table.
        runner.execute("confirm Yes");
        assertTrue(rows("tstpm_srrsmworkexp").isEmpty());
        assertFalse(ORM.exists("tstpm_srrsmworkexp", new kd.bos.orm.query.QFilter("id", "=", exp).toArray()));
    }

    @Test
    void channelDialogKeepsADraftExperienceOfANewResume() {
        runner.execute("open tssrm_appfile_view bill pkid=" + data("data tspr_appfile fullname=New"));
        // An ADDNEW resume has no id yet, so experiences added here cannot be linked by rsm.
        runner.execute("open tstpm_scsrrsm bill status=ADDNEW parent=tssrm_appfile_view");
        runner.execute("click btn_addprjexp");
        runner.execute("set projectname \"Draft\"");
        runner.execute("op save");
        assertEquals("Draft", rows("tstpm_srrsmprjexp").get(0).getString("projectname"));
        // The draft row appears in the page's list but is never written to the table.
        assertFalse(ORM.exists("tstpm_srrsmprjexp", new kd.bos.orm.query.QFilter("projectname", "=", "Draft").toArray()));
    }

    @Test
    void channelPageAsksBeforeDiscardingSectionEditsAndAnUnsavedNewResume() {
        openFromAppFile("tstpm_scsrrsm");
        runner.execute("item bar_peredit");
        runner.execute("set fullname \"Sunny\"");
        // Cancelling a section edit after a change asks first and logs the changed field keys.
        runner.execute("item bar_percancel");
        assertTrue(lastLog().contains("以下内容已修改：fullname"));
        runner.execute("confirm Yes");
        // Confirming the cancel restores the loaded fullname.
        assertEquals("Sun", runner.current().getModel().getValue("fullname"));
        runner.execute("open tstpm_scsrrsm bill status=ADDNEW parent=tssrm_appfile_view");
        runner.execute("set sfullname \"Zhou\"");
        runner.execute("set sphone \"13855556666\"");
        runner.execute("close");
        // Closing a new resume after simple-mode edits lists each simple field next to the full
        // field it feeds, in the order they changed.
        assertTrue(lastLog().contains("以下内容已修改：sfullname、fullname、sphone、phone"));
    }

    @Test
    void channelPageStartsANewResumeSimpleSwitchesLayoutAndPicksThePosition() {
        long position = data("data tssrm_position_add name=Rigger positionstatus=A");
        runner.execute("open tstpm_scsrrsm bill status=ADDNEW");
        BaseView page = runner.current();
        // Opened without a parent, the new resume carries dataSource "1" and shows the apply-info
        // panel.
        assertEquals("1", page.getFormShowParameter().getCustomParam("dataSource"));
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_applyinfo"));
        // Switching to complete mode embeds the experience list form in the project-experience
        // container and hides the simple panel; switching back shows the panel again.
        assertTrue(run("set completemodeck true").contains("show form tstpm_scsrrsmexplist (InContainer in flexpanelcontent_prjexp)"));
        assertEquals(Boolean.FALSE, page.getVisibleStates().get("panel_simplersm"));
        runner.execute("set completemodeck false");
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_simplersm"));
        // The position picker writes the chosen record's name into position and its id into
        // positionid once the picker closes.
        runner.execute("click position");
        runner.execute("select " + position);
        runner.execute("close");
        assertEquals("Rigger", page.getModel().getValue("position"));
        assertEquals(position, page.getModel().getValue("positionid"));
    }

    @Test
    void applicationFormPageSavesExperiencesListsCertificatesAndEditsSections() {
        long rsm = openFromAppFile("tstpm_srscarfmrsm");
        runner.execute("click btn_addworkexp");
        runner.execute("set company \"Acme\"");
        runner.execute("op save");
        DynamicObjectCollection work = rows("tstpm_srrsmworkexp");
        assertEquals("Acme", work.get(0).getString("company"));
        runner.execute("select " + work.get(0).getPkValue());
        runner.execute("click lblview");
        assertEquals("Acme", runner.current().getModel().getValue("company"));
        assertTrue(((BillShowParameter) runner.current().getFormShowParameter()).isHasRight());
        runner.execute("close");
        long cert = data("data tstpm_srscarfmrsmcert certname=CET6 rsm=" + rsm);
        // A certificate with rsm=0 belongs to no resume, so a list of exactly one row shows the
        // list is filtered to this resume.
        data("data tstpm_srscarfmrsmcert certname=Other rsm=0");
        runner.execute("page tstpm_srscarfmrsm");
        runner.execute("item bar_selfedit");
        runner.execute("set selfevaluation \"Steady\"");
        runner.execute("item bar_selfsave");
        assertEquals("Steady", ORM.loadSingle(rsm, "tstpm_srrsm").getString("selfevaluation"));
        // recentcompany is filled in from the work experience saved earlier in this test.
        assertEquals("Acme", ORM.loadSingle(rsm, "tstpm_srrsm").getString("recentcompany"));
        runner.execute("item bar_peredit");
        runner.execute("set gender \"\"");
        runner.execute("item bar_persave");
        // A required-field failure in a section save is logged under the parent file view, not
        // under the resume form.
        assertEquals("[tssrm_appfile_view] tip: 请填写必填项：gender。", lastLog());
        runner.execute("page tstpm_srscarfmrsm");
        // The attachment is keyed by form id and by interid set to the resume id; a refresh pushes
        // it to the attachment panel as a client value.
        data("data bos_attachment formid=tstpm_srscarfmrsm name=cv.pdf interid=" + rsm);
        ((BaseView) runner.current()).refresh();
        assertTrue(BaseView.LOG.contains("[tstpm_srscarfmrsm] client: attachmentpanelap.v = [{name=cv.pdf, url=, visible=110}]"));
        DynamicObjectCollection certs = rows("tstpm_srscarfmrsmcert");
        assertEquals(1, certs.size());
        runner.execute("select " + cert);
        runner.execute("click labelap_view");
        assertEquals("CET6", runner.current().getModel().getValue("certname"));
    }

    @Test
    void applicationFormPageAddsAWorkRelationAndItsListsAskForARowBeforeViewing() {
        long rsm = openFromAppFile("tstpm_srscarfmrsm");
        runner.execute("click btn_addworkrelaexp");
        runner.execute("set name \"Wang\"");
        runner.execute("op save");
        assertEquals("Wang", rows("tstpm_srrsmworkrela").get(0).getString("name"));
        assertTrue(ORM.exists("tstpm_srrsmworkrela", new kd.bos.orm.query.QFilter("rsm", "=", rsm).toArray()));
        // Viewing from a list with no row selected logs the select-a-row tip under that list's own
        // form.
        assertTrue(run("click lblview").contains("[tstpm_srrsmworkrela] tip: 请选择要执行的数据。"));
        assertTrue(run("page tstpm_srscarfmrsmcert", "click labelap_view").contains("[tstpm_srscarfmrsmcert] tip: 请选择要执行的数据。"));
    }

    @Test
    void applicationFormDialogsCheckTheOtherSchoolAndTheDates() {
        openFromAppFile("tstpm_srscarfmrsm");
        // Seeds a school row with the id that this test treats as the other-school choice. Picking
        // it enables othschname; clearing schoolname empties othschname and disables it again.
        run("sql MERGE INTO T_TSRBD_SCHOOL (FID, FNAME) KEY (FID) VALUES (1386848073895945216, 'Other')", "click btn_addeduexp",
            "set schoolname 1386848073895945216");
        assertEquals(Boolean.TRUE, runner.current().getEnabledStates().get("othschname"));
        run("set othschname \"Evening Classes\"", "set schoolname \"\"");
        assertEquals("", runner.current().getModel().getValue("othschname"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("othschname"));
        run("close", "click btn_addworkexp");
        // Setting startdate pushes it onto endingdate as that field's mindate.
        assertTrue(run("set startdate 2020-01-01").contains("endingdate metadata: {mindate=2020-01-01}"));
        runner.execute("set endingdate 2019-01-01");
        runner.execute("op save");
        // A save whose end date is before its start date is refused with the shared message
        // constant.
        assertEquals("[tstpm_srscarfmrsmworkexp] tip: " + SrRsmKDString.startMustThanEndDate(), lastLog());
        // Marking the experience as ongoing clears endingdate and locks it.
        runner.execute("set ishitherto true");
        assertEquals(null, runner.current().getModel().getValue("endingdate"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("endingdate"));
    }

    @Test
    void applicationFormNewResumeSwitchesLayoutPicksThePositionAndAsksOnClose() {
        long position = data("data tssrm_position_add name=Fitter positionstatus=A");
        runner.execute("open tstpm_srscarfmrsm bill status=ADDNEW");
        BaseView page = runner.current();
        // On this form, complete mode embeds its own list form in the work-relation container.
        assertTrue(run("set completemodeck true").contains("show form tstpm_srscarfmrsmexplist (InContainer in flexpanelcontent_workrela)"));
        assertEquals(Boolean.FALSE, page.getVisibleStates().get("panel_simplersm"));
        runner.execute("click position");
        runner.execute("select " + position);
        runner.execute("close");
        assertEquals("Fitter", page.getModel().getValue("position"));
        runner.execute("click btn_addworkexp");
        runner.execute("set company \"Acme\"");
        runner.execute("op save");
        runner.execute("set completemodeck false");
        assertEquals(Boolean.TRUE, page.getVisibleStates().get("panel_simplersm"));
        runner.execute("close");
        // Once a draft work experience has been saved, closing the page asks before discarding it
        // and keeps the page open until the answer is Yes.
        assertTrue(lastLog().startsWith("[tstpm_srscarfmrsm] confirm (YesNo): 以下内容已修改：工作经历"));
        assertFalse(page.isClosed());
        runner.execute("confirm Yes");
        assertTrue(page.isClosed());
    }

    @Test
    void applicationFormSubmitChecksAndFilesTheApplicationOnce() {
        long position = data("data tssrm_position_add name=Welder positionstatus=A");
        // Three submits to one position: the first is refused for its short phone, the second
        // files a new application, and the third repeats the second's phone, so it opens the
        // repeated-apply prompt instead.
        String[] phones = {"1380000", "13855556666", "13855556666"};
        for (int i = 0; i < phones.length; i++) {
            runner.execute("open tstpm_srscarfmrsm bill status=ADDNEW positionid=" + position);
            runner.execute("set sfullname \"Zhou" + i + "\"");
            runner.execute("set sphone \"" + phones[i] + "\"");
            runner.execute("op submit");
        }
        assertTrue(BaseView.LOG.contains("[tstpm_srscarfmrsm] tip: 手机号格式不正确。"));
        assertTrue(BaseView.LOG.contains("[tstpm_srscarfmrsm] success: 新增成功。"));
        assertEquals("tstpm_repeatedapplyprompt", runner.current().getEntityId());
        // Only the second submit stored an application file for this position.
        assertEquals(1, ORM.query("tspr_appfile", "id", new kd.bos.orm.query.QFilter("position", "=", position).toArray(), null, 0).size());
        // Choosing update and confirming overwrites the earlier resume instead of filing a second
        // application. The success entry sits second from last in LOG because one more entry
        // follows it.
        runner.execute("click btnupdate");
        runner.execute("confirm Yes");
        assertEquals("[tstpm_srscarfmrsm] success: 更新成功。", BaseView.LOG.get(BaseView.LOG.size() - 2));
        DynamicObject appFile = ORM.load("tspr_appfile", new kd.bos.orm.query.QFilter("position", "=", position).toArray(), null, 0).get(0);
        // The file's resume now has the third submit's name, Zhou2.
        assertEquals("Zhou2", appFile.getDynamicObject("appres").getString("fullname"));
    }
}
