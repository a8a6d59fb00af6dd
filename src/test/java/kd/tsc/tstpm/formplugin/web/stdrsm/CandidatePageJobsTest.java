/*
 * Drives the candidate detail page through the runner's text commands and checks what it shows,
 * refuses or writes. Each test seeds resumes with resume(), opens tstpm_candidate_detail and fires
 * toolbar items, clicks, operations and confirmations. It then asserts on the current view, the
 * forms that view showed, the messages in the run output, or rows read back with sql. After an
 * item opens a form, runner.current() points at that new form, so tests switch back with page or
 * close before the next item. Items a test denies are allowed again after each test by
 * allowDenied.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.base.BaseView;

/** SR6–SR23: the candidate page, its toolbar, header card and communication records, run through the runner. */
class CandidatePageJobsTest extends RunnerSession {

    /**
     * Runs after each test so that a permission denied inside one test does not carry into the
     * next; the array holds every item the tests in this class pass to deny.
     */
    @AfterEach
    void allowDenied() {
        for (String item : new String[] {"savetalent", "btn_invite", "2=R5A8GH5AVY"}) {
            kd.bos.servicehelper.permission.PermissionServiceHelper.allow(item);
        }
    }

    /**
     * Seeds one standard resume with the given data status and returns its id. The user row with
     * FID 1 is merged first so that creator=1 refers to an existing user, and MERGE keyed on FID
     * lets repeated calls reuse that row. The tests treat status "1" as an ordinary resume, "-1"
     * as blacklisted and "-2" as deleted. The card renders workingyears=26 as 2 years 2 months,
     * since 26 = 2×12 + 2.
     */
    private long resume(String status) {
        run("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (1, 'Admin')");
        return data("data tstpm_stdrsm fullname=\"Wang Xiaoming Long\" phone=13812345678 email=w@x.cn workingyears=26 creator=1 datastatus="
            + status);
    }

    /**
     * Switches the runner to the named page, usually a sub-page embedded in the open form, and
     * returns that view, so a test can read the header card's controls directly.
     */
    private BaseView page(String formId) {
        runner.execute("page " + formId);
        return runner.current();
    }

    private String sql(String select) {
        return run("sql " + select);
    }

    /**
     * Returns the form most recently shown by the current view; an empty list makes get fail with
     * an index error, so call it only after something was shown.
     */
    private FormShowParameter lastShown() {
        List<FormShowParameter> shown = runner.current().getShownForms();
        return shown.get(shown.size() - 1);
    }

    @Test
    void openingLoadsCardAndSubPagesOrRefuses() {
        // One resume per case the opening code distinguishes: normal, blacklisted and deleted.
        long ok = resume("1");
        long listed = resume("-1");
        long gone = resume("-2");
        data("data tstpm_blacklist stdrsm=" + listed + " blareason=forged addsource=1 creator=1 modifier=1 createtime=2026-01-05 modifytime=2026-01-06");
        run("open tstpm_candidate_detail form id=" + ok);
        BaseView detail = runner.current();
        // The caption is a prefix followed by the first eight characters of the full name and an
        // ellipsis, so the 18-character test name ends at "Wang Xia".
        assertEquals("标准简历-Wang Xia...", detail.getFormShowParameter().getCaption());
        assertFalse(detail.getVisibleStates().get("btn_remove_blacklist"));
        // Each embedded sub-page must store its page id in the detail page cache under the key
        // "<formId>pageid", and that id must resolve to a live view.
        for (String sub : new String[] {"tstpm_head_template", "tstpm_reserverelist", "tstpm_applyrecord_list", "tstpm_talentinsight"}) {
            assertTrue(BaseView.page(detail.getPageCache().get(sub + "pageid")) != null, sub);
        }
        // A blacklisted resume switches the caption prefix, hides the reserve button and embeds
        // the blacklist info sub-page as well.
        run("open tstpm_candidate_detail form id=" + listed);
        assertTrue(runner.current().getFormShowParameter().getCaption().startsWith("黑名单-"));
        assertFalse(runner.current().getVisibleStates().get("savetalent"));
        assertTrue(runner.current().getPageCache().get("tstpm_blacklist_infopageid") != null);
        // A deleted resume and a non-numeric id both cancel the opening, each with its own
        // message.
        assertTrue(run("open tstpm_candidate_detail form id=" + gone).endsWith("cancelled: 简历已被删除。"));
        assertTrue(run("open tstpm_candidate_detail form id=abc").endsWith("cancelled: 简历参数错误。"));
    }

    @Test
    void toolbarItemRefreshesOrClosesWhenResumeChanged() {
        long id = resume("1");
        run("open tstpm_candidate_detail form id=" + id);
        BaseView detail = runner.current();
        // The name is changed directly in the table behind the open page; the refresh item must
        // then reload the header card with the new name.
        run("sql UPDATE T_TSTPM_STDRSM_A SET FFULLNAME = 'Li Lei' WHERE FID = " + id, "item baritemap");
        assertEquals("Li Lei", ((Label) page("tstpm_head_template").getControl("fullname")).getText());
        // Back on the detail page, the resume is blacklisted in the database. The refresh then
        // reports the blacklist error and closes the detail view held since opening.
        run("page tstpm_candidate_detail", "sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-1' WHERE FID = " + id);
        assertTrue(run("item baritemap").contains("error: 该简历已加入黑名单。"));
        assertTrue(detail.isClosed());
    }

    @Test
    void addTraceRecordOpensTraceRecordForm() {
        long id = resume("1");
        // The trace record form receives the resume id as its custom parameter "id".
        run("open tstpm_candidate_detail form id=" + id, "item addtracerecord");
        assertEquals("tstpm_tracerecord", runner.current().getEntityId());
        assertEquals(id, runner.current().getFormShowParameter().getCustomParam("id"));
    }

    @Test
    void reserveIntoPoolsLeavesUnclassifiedAndLogs() {
        long id = resume("1");
        // Pool 1010 is inserted by hand as the unclassified pool, and the resume starts reserved
        // only there. After reserving it to two other pools, only those two reserve rows remain.
        // One 'reserve' operation log row is written per selected pool, so the count is 2.
        run("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNAME, FPARENTID) KEY (FID) VALUES (1010, 'Unclassified', 0)");
        long a = data("data tstpm_talentpoolmgt name=Engineers");
        long b = data("data tstpm_talentpoolmgt name=Designers");
        data("data tstpm_reservere stdrsm=" + id + " talentpool=1010");
        run("open tstpm_candidate_detail form id=" + id, "item savetalent");
        // The reserve item opens the talent pool picker instead of saving directly; the select and
        // returndata commands that follow answer that picker.
        assertEquals("tstpm_talenttreelistf7", runner.current().getFormShowParameter().getFormId());
        assertTrue(run("select " + a + " " + b, "op returndata").contains("success: 储备成功。"));
        // The sql output is a header line followed by one value per line, so the expected text is
        // the column name and then both pool ids in ascending order.
        assertEquals("FTALPOOLID\n" + a + "\n" + b, sql("SELECT FTALPOOLID FROM T_TSTPM_RESERVERE WHERE FSTDRSMID = " + id
            + " ORDER BY FTALPOOLID").trim());
        assertTrue(sql("SELECT COUNT(*) FROM T_TSTPM_TALENTPOOLOPREC WHERE FOPTYPE = 'reserve' AND FSTDRSMID = " + id).trim().endsWith("2"));
        // Once savetalent is denied, the same item reports the no-permission message instead of
        // opening the picker.
        assertTrue(run("deny savetalent", "item savetalent").contains("您没有\"储备到人才库\"的权限。"));
    }

    @Test
    void recommendToPositionsCreatesApplicationsAndReportsRepeats() {
        long id = resume("1");
        // Position statuses A, C and B: the picker must leave out the status B position, while the
        // A and C positions are picked later.
        long java = data("data tssrm_position_add name=Java positionstatus=A");
        long test = data("data tssrm_position_add name=Test positionstatus=C");
        data("data tssrm_position_add name=Closed positionstatus=B");
        run("open tstpm_candidate_detail form id=" + id, "item selectposition");
        assertTrue(((kd.bos.mvc.list.ListView) runner.current()).getBillList().getRows().stream()
            .noneMatch(r -> "Closed".equals(r.getString("name"))));
        // The first recommendation of a position creates an application and reports one success.
        // Repeating it counts as one failure with no new row.
        assertTrue(run("select " + java, "op returndata").contains("success: 推荐1条，成功1条，失败0条。"));
        assertTrue(run("item selectposition", "select " + java, "op returndata").contains("error: 推荐1条，成功0条，失败1条。"));
        // Recommending two positions at once, one of them a repeat, shows an operation result form
        // rather than a single message.
        String out = run("item selectposition", "select " + java + " " + test, "op returndata");
        assertTrue(out.contains("show form bos_operationresult"), out);
        // Only two application rows exist, one per distinct position, because the repeats were not
        // stored.
        assertTrue(sql("SELECT COUNT(*) FROM T_TSPR_APPFILE WHERE FSTDRSMID = " + id).trim().endsWith("2"));
    }

    @Test
    void messagePagesOpenWithTheirScene() {
        long id = resume("1");
        run("open tstpm_candidate_detail form id=" + id);
        // Each toolbar item is paired with the message scene it must pass to the message form.
        String[][] items = {{"btn_sendntfc", "SEND_NOTIFICATION"}, {"btn_invite", "INVITE_UPDATE_RESUME"},
            {"btn_invitedelivery", "INVITE_DELIVERY_RESUME"}, {"btn_share", "SHARE_CANDIDATE"}};
        for (String[] item : items) {
            run("item " + item[0]);
            assertEquals(item[1], runner.current().getFormShowParameter().getCustomParam("cfgMsgScene"));
            // The resume is passed as a list holding just this id.
            assertEquals(List.of(id), runner.current().getFormShowParameter().getCustomParam("stdRsmIdList"));
            // Closing the message form returns to the detail page, so the next item fires there.
            run("close");
        }
        assertTrue(run("deny btn_invite", "item btn_invite").contains("您没有\"邀请更新简历\"的权限。"));
    }

    @Test
    void followAndUnfollowShowOnCard() {
        long id = resume("1");
        run("open tstpm_candidate_detail form id=" + id);
        // The first click follows the resume: the button text turns to unfollow and the card shows
        // the follow image. The second click reverses both and deletes the attention row, so the
        // count is 0.
        assertTrue(run("item attention").contains("{text={zh_CN=取消关注}}"));
        assertTrue(page("tstpm_head_template").getVisibleStates().get("imageat"));
        // Needed because page() above left the header card as the current view.
        run("page tstpm_candidate_detail");
        assertTrue(run("item attention").contains("{text={zh_CN=关注}}"));
        assertFalse(page("tstpm_head_template").getVisibleStates().get("imageat"));
        assertTrue(sql("SELECT COUNT(*) FROM T_TSTPM_ATTENTION WHERE FSTDRSMID = " + id).trim().endsWith("0"));
    }

    @Test
    void blacklistDialogsOpenWithTheirOperation() {
        long ok = resume("1");
        long listed = resume("-1");
        data("data tstpm_blacklist stdrsm=" + listed + " blareason=forged addsource=1 creator=1 modifier=1 createtime=2026-01-05 modifytime=2026-01-06");
        run("open tstpm_candidate_detail form id=" + ok, "item btn_add_blacklist");
        // The blacklist dialog gets operatetype "1" for adding and "2" for removing; removal also
        // passes the resume id as stdRsmId.
        assertEquals("1", runner.current().getFormShowParameter().getCustomParam("operatetype"));
        run("close", "open tstpm_candidate_detail form id=" + listed, "item btn_remove_blacklist");
        assertEquals("2", runner.current().getFormShowParameter().getCustomParam("operatetype"));
        assertEquals(listed, runner.current().getFormShowParameter().getCustomParam("stdRsmId"));
        run("close");
        // Denying this item makes removal answer with the no-permission message instead of opening
        // the dialog.
        assertTrue(run("deny 2=R5A8GH5AVY", "item btn_remove_blacklist").contains("您没有“移除黑名单”的权限。"));
    }

    @Test
    void deleteMovesResumeToRecycleBinUnlessInRecruitment() {
        long id = resume("1");
        long pool = data("data tstpm_talentpoolmgt name=Pool");
        data("data tstpm_reservere stdrsm=" + id + " talentpool=" + pool);
        run("open tstpm_candidate_detail form id=" + id);
        BaseView detail = runner.current();
        // Delete first asks for OK/Cancel confirmation. Confirming sets the data status to -2,
        // writes one recycle bin row, removes the reserve rows and closes the page.
        assertTrue(run("item bardelete").contains("confirm (OKCancel): 确认删除标准简历？"));
        assertTrue(run("confirm Yes").contains("success: 删除成功，移除至简历回收站。"));
        assertTrue(detail.isClosed());
        assertTrue(sql("SELECT FDATASTATUS FROM T_TSTPM_STDRSM_A WHERE FID = " + id).trim().endsWith("-2"));
        assertTrue(sql("SELECT COUNT(*) FROM T_TSTPM_STDRSMRECYCLE WHERE FSTDRSMID = " + id).trim().endsWith("1"));
        assertTrue(sql("SELECT COUNT(*) FROM T_TSTPM_RESERVERE WHERE FSTDRSMID = " + id).trim().endsWith("0"));

        // A resume with an application file is refused outright, with no confirmation shown first.
        long busy = resume("1");
        data("data tspr_appfile stdrsm=" + busy);
        String out = run("open tstpm_candidate_detail form id=" + busy, "item bardelete");
        assertTrue(out.contains("error: 该简历正在招聘流程中，不能删除。") && !out.contains("confirm"));
    }

    @Test
    void headerCardShowsMaskedPhoneRevealsItAndSavesPhoto() throws Exception {
        long id = resume("1");
        run("open tstpm_candidate_detail form id=" + id);
        BaseView head = page("tstpm_head_template");
        // The phone is masked to its first three and last four digits with four stars between, and
        // the 26 months of experience read 2 years 2 months; clicking the phone reveals the full
        // number.
        assertEquals("138****5678", ((Label) head.getControl("phone")).getText());
        assertEquals("2年2个月", ((Label) head.getControl("workingyears")).getText());
        run("click phone");
        assertEquals("13812345678", ((Label) head.getControl("phone")).getText());
        // A three-byte temp file is uploaded as the photo. The stored path must contain /tstpm/
        // and the file's name, and the photo control must show that path.
        Path photo = Files.createTempFile("photo", ".png");
        Files.write(photo, new byte[] {1, 2, 3});
        run("upload photo " + photo);
        String out = sql("SELECT FPHOTO FROM T_TSTPM_STDRSM_A WHERE FID = " + id);
        assertTrue(out.contains("/tstpm/") && out.contains(photo.getFileName().toString()), out);
        assertTrue(head.getControl("photo").describe().contains("/tstpm/"));
    }

    @Test
    void communicationRecordPanelOpensClosesAndChecksStatus() {
        long id = resume("1");
        run("open tstpm_candidate_detail form id=" + id);
        BaseView detail = runner.current();
        // The communication record panel starts hidden. Clicking btn_commrec shows it and opens a
        // form whose paramJson carries the candidate's name and the resume id as a string.
        assertFalse(detail.getVisibleStates().get("flex_commrecbox"));
        run("click btn_commrec");
        assertTrue(detail.getVisibleStates().get("flex_commrecbox"));
        String json = (String) lastShown().getCustomParam("paramJson");
        assertTrue(json.contains("\"appFileName\":\"Wang Xiaoming Long\"") && json.contains("\"businessId\":\"" + id + "\""), json);
        run("click vectorap_close");
        assertFalse(detail.getVisibleStates().get("flex_commrecbox"));
        // After the resume is marked deleted in the database, the next click reports the deletion
        // and closes the detail page.
        run("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-2' WHERE FID = " + id);
        assertTrue(run("click btn_commrec").contains("error: 简历已被删除。"));
        assertTrue(detail.isClosed());
        // Opening with pageOpenType=fol makes one of the shown forms receive homePage "folTask".
        run("open tstpm_candidate_detail form pageOpenType=fol id=" + resume("1"));
        assertTrue(runner.current().getShownForms().stream().anyMatch(p -> "folTask".equals(p.getCustomParam("homePage"))));
    }
}
