/*
 * Exercises the resume-update invitation: an HR form submits an invitation that stores and mails a
 * tokenised link, the link opens the candidate's update page, and submitting that page writes the
 * edits back to the resume and its standard resume. The resume helper seeds a resume with a
 * bachelor's and a master's education, invite submits an invitation and reads the newest link back
 * from the invitation table, and openUpdatePage opens a link and makes the update page current.
 * Most checks search the log text that run returns; row reads raw query results straight from the
 * database to confirm what was stored.
 */
package kd.tsc.tstpm.formplugin.web.rsm.rsmupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.db.DB;

/** RS1–RS22: the invitation to update a resume, its link and the candidate's update page, through the runner. */
class RsmUpdateJobsTest extends RunnerSession {

    /** Runs commands and returns what the pages logged meanwhile. */

    private static Object[] row(String sql, Object... params) {
        // Parameters are wrapped in a mutable ArrayList and the third argument is an empty list.
        // Only the first row is returned, or null when nothing matches, so tests can assert that
        // no record was created.
        List<Object[]> rows = DB.execute(sql, new ArrayList<>(List.of(params)), new ArrayList<>());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A resume (of a standard resume) with a bachelor's and a master's education: ids of both, then of the educations. */
    private long[] resume(String name) {
        // Resume and standard resume carry the same phone, and resumestoadd starts at the old.pdf
        // attachment that btn_uploadrsmlocal later offers to restore.
        long bachelor = data("data tsrbd_education number=1 name=Bachelor");
        long master = data("data tsrbd_education number=2 name=Master");
        long std = data("data tstpm_stdrsm name=" + name + " phone=13800000001 datastatus=1");
        long rsm = data("data tstpm_srrsm fullname=" + name + " phone=13800000001 email=" + name + "@example.com stdrsm=" + std
            + " resumestoadd=/tstpm/0/old.pdf");
        long edu1 = data("data tstpm_srrsmeduexp rsm=" + rsm + " specialty=Physics education=" + bachelor + " startdate=2008-09-01 endingdate=2012-07-01");
        long edu2 = data("data tstpm_srrsmeduexp rsm=" + rsm + " specialty=Optics education=" + master + " startdate=2012-09-01 endingdate=2015-07-01");
        // Callers index this array by position: standard resume, resume, bachelor's education,
        // master's education.
        return new long[] {std, rsm, edu1, edu2};
    }

    private String invite(long rsm) {
        // The invitation is saved only after the submit is confirmed. ORDER BY FID DESC returns
        // the latest link when a resume has been invited several times; if nothing was saved, row
        // returns null and the [0] throws NullPointerException.
        run("open tstpm_rsminviteupdate bill objId=" + rsm, "op submit", "confirm Yes");
        return (String) row("SELECT FLINK FROM T_TSTPM_RSMINVITEUPDATE WHERE FRSMID = ? ORDER BY FID DESC", rsm)[0];
    }

    private void openUpdatePage(String link) {
        // Switching to tstpm_srrsmupdate sends the following commands to the update page.
        run("open " + link, "page tstpm_srrsmupdate");
    }

    @Test
    void invitationMailCarriesLinkThatOpensTheUpdatePage() {
        long rsm = resume("Ann")[1];
        String shown = run("open tstpm_rsminviteupdate bill objId=" + rsm);
        // Opening the invite form embeds the message template form in templatepanel and fills the
        // email field from the resume.
        assertTrue(shown.contains("show form tsrbd_cfgmsgintegrate (InContainer in templatepanel)"));
        assertEquals("Ann@example.com", runner.current().getModel().getValue("email"));
        String sent = run("op submit");
        assertTrue(sent.contains("邀请邮件已发送至 Ann@example.com"));
        run("confirm Yes");
        // After confirming, the invite form is no longer current, or no form is.
        assertTrue(runner.current() == null || !"tstpm_rsminviteupdate".equals(runner.current().getEntityId()));
        String link = (String) row("SELECT FLINK FROM T_TSTPM_RSMINVITEUPDATE WHERE FRSMID = ?", rsm)[0];
        Object[] mail = row("SELECT FCHANNEL, FSUBJECT, FCONTENT FROM T_TSRBD_MSGRECORD WHERE FRECEIVER = ?", "Ann@example.com");
        assertEquals("email", mail[0]);
        // The mail body embeds the candidate's full name and the stored link verbatim, and the
        // resume's update status becomes "1".
        assertEquals("Ann，您好！请通过以下链接更新您的简历：" + link, mail[2]);
        assertEquals("1", row("SELECT FUPDATESTATUS FROM T_TSTPM_RSM WHERE FID = ?", rsm)[0]);

        openUpdatePage(link);
        assertEquals("Ann", runner.current().getModel().getValue("fullname"));
        // The update page shows Master, the higher of the two seeded educations, and phone stays
        // disabled until the personal panel is edited.
        assertEquals("Master", runner.current().getModel().getDataEntity().getDynamicObject("highesteducation").get("name"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("phone"));
        // The head page summarises the same highest education.
        run("page tstpm_srrsmupdatehead");
        assertEquals("Master", runner.current().getModel().getValue("summary"));
    }

    @Test
    void madeUpExpiredOrUsedLinksAreRefused() {
        long rsm = resume("Bob")[1];
        String link = invite(rsm);
        String refused = "链接无效或已过期";
        // The token follows "token=" and is split on dots; parts[2] is its third part, which is
        // parsed as a long.
        String[] parts = link.split("token=")[1].split("\\.");
        String otherId = link.replace("rsm." + rsm + ".", "rsm." + (rsm - 1) + ".");
        String later = link.replace("." + parts[2] + ".", "." + (Long.parseLong(parts[2]) + 1) + ".");
        // Three forged links: one naming the previous resume id, one with the token's third part
        // raised by one, and one with a made-up token. Each must give the invalid-or-expired
        // message.
        for (String bad : new String[] {otherId, later, link.split("&token=")[0] + "&token=rsm." + rsm + ".99999999999999.x"}) {
            assertTrue(run("open " + bad).contains(refused), bad);
        }
        // With zero valid hours a freshly issued link is already refused; the finally block clears
        // the property so later invitations are unaffected.
        System.setProperty("tstpm.rsmupdate.validhours", "0");
        try {
            assertTrue(run("open " + invite(rsm)).contains(refused));
        } finally {
            System.clearProperty("tstpm.rsmupdate.validhours");
        }
        // Once an update is submitted, a second submit and reopening an older link of the same
        // resume both report that the link has been used.
        openUpdatePage(invite(rsm));
        assertTrue(run("op submit", "confirm Yes").contains("简历已更新"));
        assertTrue(run("page tstpm_srrsmupdate", "op submit").contains("简历已提交更新，链接已失效"));
        assertTrue(run("open " + link).contains("简历已提交更新，链接已失效"));
    }

    @Test
    void inviteChecksTheRecipientAndAsksBeforeDiscardingEdits() {
        long rsm = resume("Cid")[1];
        // Closing an untouched invitation closes it with no prompt.
        assertTrue(run("open tstpm_rsminviteupdate bill objId=" + rsm, "op close").endsWith("[tstpm_rsminviteupdate] closed"));
        // The malformed receiver is set inside the embedded message page; submit rejects it, and
        // close then asks before discarding the edit.
        run("open tstpm_rsminviteupdate bill objId=" + rsm, "page tsrbd_cfgmsgintegrate", "set receiver \"cid.example.com\"",
            "page tstpm_rsminviteupdate");
        assertTrue(run("op submit").contains("收件人邮箱格式不正确"));
        assertTrue(run("op close").contains("邮件内容已修改，确定放弃并关闭吗？"));
        run("confirm No");
        assertFalse(runner.current().isClosed());
        run("op close", "confirm Yes");
        // Confirming the close saves no invitation, and the resume's update status stays an empty
        // string.
        assertEquals(null, row("SELECT FID FROM T_TSTPM_RSMINVITEUPDATE WHERE FRSMID = ?", rsm));
        assertEquals("", row("SELECT FUPDATESTATUS FROM T_TSTPM_RSM WHERE FID = ?", rsm)[0]);
    }

    @Test
    void panelsAreCheckedOnSaveAndRestoredOnCancel() {
        long rsm = resume("Dan")[1];
        openUpdatePage(invite(rsm));
        // Editing the personal panel enables phone; a five-digit phone is rejected, and clearing
        // both phone and email is rejected because at least one is required.
        run("item bar_peredit", "set phone \"12345\"", "set birthday 1990-01-01");
        assertEquals(Boolean.TRUE, runner.current().getEnabledStates().get("phone"));
        assertTrue(run("item bar_persave").contains("手机号格式不正确"));
        run("set phone \"\"", "set email \"\"");
        assertTrue(run("item bar_persave").contains("手机号和邮箱至少填写一项"));
        // Cancel lists the changed fields in the order they were set; confirming restores the
        // stored phone, resets age to 0 and disables phone again.
        assertTrue(run("item bar_percancel").contains("以下内容已修改：birthday、phone、email"));
        run("confirm Yes");
        assertEquals("13800000001", runner.current().getModel().getValue("phone"));
        assertEquals(0, runner.current().getModel().getValue("age"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("phone"));
        // A part-time work start 38 months ago gives 38 working years shown as 3年2个月; age is
        // checked with >= because it depends on today's date.
        run("item bar_peredit", "set birthday 1990-01-01", "set partwt " + LocalDate.now().minusMonths(38), "item bar_persave");
        assertTrue((Integer) runner.current().getModel().getValue("age") >= 36);
        assertEquals(38, runner.current().getModel().getValue("workingyears"));
        assertEquals("3年2个月", runner.current().getModel().getValue("showworkyears"));

        // Each row holds a panel prefix, a field, the value to save and the value to discard; the
        // panel's item keys are the prefix plus edit, save or cancel.
        Object[][] panels = {{"bar_jobintention", "iscompemp", true, false}, {"bar_self", "selfevaluation", "first", "second"}};
        for (Object[] panel : panels) {
            run("item " + panel[0] + "edit");
            runner.current().getModel().setValue((String) panel[1], panel[2]);
            run("item " + panel[0] + "save", "item " + panel[0] + "edit");
            runner.current().getModel().setValue((String) panel[1], panel[3]);
            assertTrue(run("item " + panel[0] + "cancel").contains("以下内容已修改：" + panel[1]));
            run("confirm Yes");
            assertEquals(panel[2], runner.current().getModel().getValue((String) panel[1]));
            // Edit followed by cancel with no changes logs nothing.
            assertTrue(run("item " + panel[0] + "edit", "item " + panel[0] + "cancel").isEmpty());
        }
    }

    @Test
    void cancellingAPanelListsOnlyTheChangedFields() {
        long city = data("data bd_admindivision name=Hangzhou");
        long function = data("data bd_jobfunction name=Developer");
        long rsm = resume("Gus")[1];
        // Filling the expected city and job function gives the job-intention panel base data
        // values, which cancel must not list because they did not change.
        run("sql UPDATE T_TSTPM_RSM SET FEXPCCITYID = " + city + ", FEXPCFUNCTIONID = " + function + " WHERE FID = " + rsm);
        openUpdatePage(invite(rsm));
        run("item bar_jobintentionedit", "set iscompemp true");
        assertTrue(run("item bar_jobintentioncancel").contains("以下内容已修改：iscompemp。"));
        run("confirm Yes", "item bar_jobintentionedit");
        assertTrue(run("item bar_jobintentioncancel").isEmpty());
    }

    @Test
    void experiencesChangeInThePageAndReachTheResumeOnSubmit() {
        long[] ids = resume("Eve");
        openUpdatePage(invite(ids[1]));
        long doctor = data("data tsrbd_education number=3 name=Doctor");
        // Adding an education opens a modal, and setting a start date sets that date as the
        // minimum of endingdate.
        assertTrue(run("click btn_addeduexp").contains("show form tstpm_srrsmupdateeduexp (Modal)"));
        assertTrue(run("set specialty \"Lasers\"", "set education " + doctor, "set startdate 2016-09-01").contains("endingdate metadata: {mindate=2016-09-01}"));
        // Ticking ishitherto clears endingdate and disables it.
        run("set endingdate 2020-07-01", "set ishitherto true");
        assertEquals(null, runner.current().getModel().getValue("endingdate"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("endingdate"));
        run("op save", "close");
        run("page tstpm_srrsmupdate");
        // Saving the doctoral education makes its specialty the highest one on the update page.
        assertEquals("Lasers", runner.current().getModel().getValue("highestspecialty"));
        // Editing the first seeded education sets endingdate's minimum to that record's start
        // date.
        assertTrue(run("page tstpm_srrsmupdateeduexp", "select " + ids[2], "click lbl_edit").contains("endingdate metadata: {mindate=2008-09-01}"));
        run("set specialty \"Applied Physics\"", "op save", "close");
        run("page tstpm_srrsmupdateeduexp", "select " + ids[3]);
        assertTrue(run("click lbl_delete").contains("确认删除该经历？"));
        run("confirm Yes");
        String rows = run("show");
        // The page rows show the edited specialty and 至今 for the ongoing education, and the
        // deleted Optics row is gone.
        assertTrue(rows.contains("specialty=Applied Physics") && rows.contains("至今") && !rows.contains("Optics"), rows);
        // Neither the resume's education table nor the update-education table holds the edits yet.
        assertEquals(0L, row("SELECT COUNT(*) FROM T_TSTPM_SRRSMEDUEXP WHERE FSPECIALTY = 'Lasers'")[0]);
        assertEquals(0L, row("SELECT COUNT(*) FROM T_TSTPM_SRRSMUPDATEEDUEXP")[0]);

        run("page tstpm_srrsmupdate", "item bar_peredit", "set phone \"13900000002\"", "item bar_persave");
        String asked = run("op submit");
        assertTrue(asked.contains("确认提交简历？"), asked);
        run("confirm Yes");
        // Submitting writes the new phone to both the resume and the standard resume, stores the
        // new highest specialty, replaces the education rows and leaves no update record.
        assertEquals("13900000002", row("SELECT FPHONE FROM T_TSTPM_RSM WHERE FID = ?", ids[1])[0]);
        assertEquals(0L, row("SELECT COUNT(*) FROM T_TSTPM_SRRSMUPDATE")[0]);
        assertEquals("13900000002", row("SELECT FPHONE FROM T_TSTPM_STDRSM_A WHERE FID = ?", ids[0])[0]);
        assertEquals("Lasers", row("SELECT FHIGHESTSPECIALTY FROM T_TSTPM_RSM WHERE FID = ?", ids[1])[0]);
        List<Object[]> edus = DB.execute("SELECT FSPECIALTY FROM T_TSTPM_SRRSMEDUEXP WHERE FRSMID = ? ORDER BY FSPECIALTY",
            new ArrayList<>(List.of(ids[1])), new ArrayList<>());
        assertEquals("[Applied Physics, Lasers]", edus.stream().map(r -> r[0]).toList().toString());
    }

    @Test
    void resumeFileAndPhotoUploads() throws Exception {
        long rsm = resume("Fay")[1];
        openUpdatePage(invite(rsm));
        // A temporary .pdf file is used both as the resume attachment and as the photo.
        Path cv = Files.writeString(Files.createTempFile("cv", ".pdf"), "cv");
        assertTrue(run("upload iconuploadresume " + cv).contains("确定使用文件“" + cv.getFileName() + "”作为简历附件吗？"));
        run("confirm Yes");
        assertTrue(((String) runner.current().getModel().getValue("resumestoadd")).endsWith(cv.getFileName().toString()));
        // btn_uploadrsmlocal offers the original old.pdf attachment, and confirming restores that
        // path.
        assertTrue(run("click btn_uploadrsmlocal").contains("old.pdf"));
        run("confirm Yes");
        assertEquals("/tstpm/0/old.pdf", runner.current().getModel().getValue("resumestoadd"));
        run("upload uploadresume " + cv, "confirm Yes");
        assertTrue(((String) runner.current().getModel().getValue("resumestoadd")).endsWith(cv.getFileName().toString()));

        // The photo uploaded on the head page shows as an attachment URL and reaches the update
        // page's photo field, and headpanel ends up hidden.
        run("page tstpm_srrsmupdatehead", "upload photo " + cv, "click lbl_edit");
        assertTrue(runner.current().getControl("photo").describe().startsWith("url /attachment/tstpm/"));
        run("page tstpm_srrsmupdate");
        assertTrue(((String) runner.current().getModel().getValue("photo")).endsWith(cv.getFileName().toString()));
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("headpanel"));
    }
}
