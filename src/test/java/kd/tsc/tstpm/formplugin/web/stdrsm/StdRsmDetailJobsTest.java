/*
 * Exercises the standard resume detail tab and its version history end to end. candidate() builds
 * a real candidate by uploading a text resume on the add-candidate form for a fresh position,
 * which yields a resume at version 1. openDetail opens the candidate page and switches to the
 * detail tab, the standard one or the channel one used for tsrsc. Tests edit blocks and entry
 * forms through item, set and op commands, then check the stored resume via ORM, versions via
 * HistoryServiceHelper and messages via BaseView.LOG. History tests call rename() first to make a
 * second version.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/** SR24, SR26, SR33-SR43, SR51, SR52, SR58, SR59, SR63-SR65, SR67-SR71, run through the runner. */
class StdRsmDetailJobsTest extends RunnerSession {
    /**
     * Static because JUnit creates a new instance per test; it keeps file names, position numbers
     * and phone suffixes distinct across this class's tests, e.g. the first call uses cv1.txt, SR1
     * and a phone ending in 1001.
     */
    private static int added;
    /**
     * A fresh temporary directory for each test, where the uploaded resume files are written.
     */
    @TempDir
    Path dir;

    /** A candidate added for a position from an uploaded resume with one education entry (its version 1); returns its id. */
    private long candidate(String lines) throws IOException {
        // Incremented before use, so the first candidate is numbered 1.
        added++;
        // Each line is a key and value read by the upload. Years of experience are given in years
        // here, and the education line supplies the single education entry, with its major as the
        // third field.
        Path cv = Files.writeString(dir.resolve("cv" + added + ".txt"), "fullname: Zhang\nphone: 1397700" + (1000 + added)
            + "\ngender: 0\nworkingyears: 2\neduexp: Test University, Bachelor, Physics, 2010-09, 2014-07\n" + lines);
        long position = data("data tssrm_position_add number=SR" + added + " name=Dev positionstatus=A");
        // Submitting the add-candidate form creates the application file, and its first result row
        // gives that file's id.
        run("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (1, 'Admin')", "open tstpm_addcandidate form positionid=" + position,
            "upload uploadresume " + cv, "op submit");
        long appFile = runner.current().getModel().getDataEntity().getDynamicObjectCollection("resumelistlentryentity").get(0).getLong("appfile");
        // The resume id is taken from the application file's stdrsm reference.
        return ORM.loadSingle(appFile, "tspr_appfile").getLong("stdrsm");
    }

    /** Opens the candidate page and looks at its detail tab (the channel variant for the tsrsc app). */
    private void openDetail(long id, String app) {
        // For tsrsc both the bizappid parameter and the detail sub-page differ, so the two must
        // change together.
        run("open tstpm_candidate_detail form id=" + id + ("tsrsc".equals(app) ? " bizappid=tsrsc" : ""),
            "page " + ("tsrsc".equals(app) ? "tstpm_scsrstdrsm_detail" : "tstpm_stdrsm_detail"));
    }

    /**
     * Returns the newest log line, prefixed with the form id in brackets; it fails if nothing was
     * logged yet.
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    private Object value(String field) {
        return runner.current().getModel().getValue(field);
    }

    @Test
    void candidateAddedByUploadShowsItsResumeAndAnEditKeepsTheRest() throws IOException {
        long id = candidate("age: 31\nworkexp: Beta, Developer, 2015-07, 2019-06\nworkexp: Acme, Engineer, 2019-07,\n"
            + "prjexp: Atlas, Lead, 2020-01, 2021-06\n");
        openDetail(id, "");
        // The uploaded 2 years display as "2年", and both work lines become entries even though the
        // second has no end date.
        assertEquals("Zhang 0 31 2年", value("fullname") + " " + value("gender") + " " + value("age") + " " + value("showworkingyears"));
        assertEquals("Physics", runner.current().getModel().getEntryRowEntity("eduentry", 0).getString("specialtyname"));
        assertEquals(2, runner.current().getModel().getEntryRowCount("workentry"));
        assertEquals("Atlas", runner.current().getModel().getEntryRowEntity("prjentry", 0).getString("projectname"));
        String phone = "1397700" + (1000 + added);
        // Only age is changed in the personal block. The stored record keeps name, gender and
        // phone, and holds experience as 24 months, the uploaded 2 years × 12.
        run("item personalinfoedit", "set age 32", "item personalinfosave");
        DynamicObject stored = ORM.loadSingle(id, "tstpm_stdrsm");
        assertEquals("Zhang 0 32 24 " + phone, stored.getString("fullname") + " " + stored.getString("gender") + " " + stored.getInt("age")
            + " " + stored.getInt("workingyears") + " " + stored.getString("phone"));
        // The new resume must also appear in the standard resume list.
        runner.execute("open tstpm_stdrsm list");
        assertTrue(((kd.bos.mvc.list.ListView) runner.current()).getBillList().getRows().stream().anyMatch(r -> r.getLong("id") == id));
    }

    @Test
    void headerBlockIsEditedSavedAsNewVersionAndCancelled() throws IOException {
        long id = candidate("");
        openDetail(id, "");
        BaseView detail = runner.current();
        // The save button stays hidden until the block is put into edit mode.
        assertEquals(Boolean.FALSE, detail.getVisibleStates().get("personalinfosave"));

        runner.execute("item personalinfoedit");
        assertEquals(Boolean.TRUE, detail.getEnabledStates().get("fullname"));
        // Saving an unchanged block reports success but adds no version, so the count stays at 1.
        runner.execute("item personalinfosave");
        assertEquals("[tstpm_stdrsm_detail] success: 保存成功", lastLog());
        assertEquals(1, HistoryServiceHelper.getStdRsmHisDys(id).length);

        runner.execute("item personalinfoedit");
        runner.execute("set fullname \"Zhang San\"");
        runner.execute("item personalinfosave");
        assertEquals("Zhang San", ORM.loadSingle(id, "tstpm_stdrsm").getString("fullname"));
        // The newest version comes first, and the resume's sourcevid points at it.
        DynamicObject[] versions = HistoryServiceHelper.getStdRsmHisDys(id);
        assertEquals(2, versions[0].getInt("version"));
        assertEquals(versions[0].getPkValue(), ORM.loadSingle(id, "tstpm_stdrsm").getLong("sourcevid"));

        // An invalid phone fails field validation, and saving the block is then refused with a
        // fill-in tip.
        runner.execute("item contactinfoedit");
        runner.execute("set phone abc");
        assertTrue(lastLog().contains("field tip: phone failed: 手机号格式不正确"));
        runner.execute("item contactinfosave");
        assertTrue(lastLog().endsWith("tip: 请按要求填写“phone”。"));

        // Cancelling a changed block asks Yes/No; Yes restores the stored empty value and shows
        // the edit button again.
        runner.execute("item selfevlutedit");
        runner.execute("set selfevaluation diligent");
        runner.execute("item selfevlutcancel");
        assertTrue(lastLog().contains("confirm (YesNo): “selfevaluation”已修改"));
        runner.execute("confirm Yes");
        assertEquals("", value("selfevaluation"));
        assertEquals(Boolean.TRUE, detail.getVisibleStates().get("selfevlutedit"));
    }

    @Test
    void experienceEntriesAreAddedCheckedEditedAndDeleted() throws IOException {
        long id = candidate("");
        openDetail(id, "");
        // The work experience form opens bound to this resume.
        runner.execute("click addworklbl");
        assertEquals("tstpm_stdworkexp", runner.current().getEntityId());
        assertEquals(id, runner.current().getModel().getDataEntity().getLong("stdrsm"));
        runner.execute("set companyname Acme");
        runner.execute("set startdate 2020-01-01");
        runner.execute("set endingdate 2019-01-01");
        runner.execute("op save");
        // An end date before the start date is rejected on save.
        assertTrue(lastLog().endsWith("tip: 请按要求填写“结束时间”。"));
        runner.execute("set endingdate 2021-01-01");
        runner.execute("op save");
        assertEquals("tstpm_stdrsm_detail", runner.current().getEntityId());
        assertEquals(1, runner.current().getModel().getEntryRowCount("workentry"));
        DynamicObject work = HistoryServiceHelper.getCurrentEntries("tstpm_stdworkexp", id).get(0);
        // The valid save returns to the detail tab with one work row. Its duration is 366 days, a
        // one-year span that includes a leap day, and the change adds version 2.
        assertEquals(366, work.getInt("duration"));
        assertEquals(2, HistoryServiceHelper.getStdRsmHisDys(id).length);

        // Re-saving the entry unchanged logs success without adding a version.
        runner.execute("click editworklbl");
        runner.execute("op save");
        assertTrue(BaseView.LOG.contains("[tstpm_stdworkexp] success: 保存成功"));
        assertEquals(2, HistoryServiceHelper.getStdRsmHisDys(id).length);

        // The relation form checks phone format as the value is set; closing discards it.
        runner.execute("click addrelationlbl");
        runner.execute("set phone 12ab");
        assertTrue(lastLog().endsWith("field tip: phone failed: 手机号格式不正确。"));
        runner.execute("close");

        // Deleting the focused education row after confirmation removes it from the current
        // entries and records version 3.
        runner.execute("row eduentry 0");
        runner.execute("click deledulbl");
        runner.execute("confirm Yes");
        assertEquals(0, runner.current().getModel().getEntryRowCount("eduentry"));
        assertTrue(HistoryServiceHelper.getCurrentEntries("tstpm_stdeduexp", id).isEmpty());
        assertEquals(3, HistoryServiceHelper.getStdRsmHisDys(id).length);
    }

    @Test
    void languageScoreOfZeroShowsEmpty() throws IOException {
        long id = candidate("");
        openDetail(id, "");
        runner.execute("click addlanglbl");
        runner.execute("set certificatetitle CET6");
        runner.execute("set langcertscore 0");
        runner.execute("op save");
        runner.execute("row stdlangablentry 0");
        runner.execute("click editlanglbl");
        assertEquals("CET6", value("certificatetitle"));
        assertNull(value("langcertscore"));
        int versions = HistoryServiceHelper.getStdRsmHisDys(id).length;
        int logged = BaseView.LOG.size();
        runner.execute("op save");
        // Only log lines written after the noted size are searched, so an earlier success message
        // cannot satisfy the check; this unchanged save keeps the version count.
        assertTrue(BaseView.LOG.subList(logged, BaseView.LOG.size()).contains("[tstpm_stdlangabl] success: 保存成功"));
        assertEquals(versions, HistoryServiceHelper.getStdRsmHisDys(id).length);
        run("row stdlangablentry 0", "click editlanglbl", "set langcertscore 85", "op save");
        // A real score is stored and adds exactly one version.
        assertEquals(85, HistoryServiceHelper.getCurrentEntries("tstpm_stdlangabl", id).get(0).getInt("langcertscore"));
        assertEquals(versions + 1, HistoryServiceHelper.getStdRsmHisDys(id).length);
    }

    @Test
    void entryDatesLimitEachOtherAndOtherSchoolNeedsItsName() throws IOException {
        long id = candidate("");
        // School 30000010 is inserted as the 'Other' school; choosing it makes the other-school
        // name required, and choosing a listed school clears that requirement.
        runner.execute("sql MERGE INTO T_TSRBD_SCHOOL (FID, FNUMBER, FNAME) KEY (FID) VALUES (30000010, '30000010_S', 'Other')");
        long school = data("data tsrbd_school number=S1 name=Tsinghua");
        openDetail(id, "");
        run("click addedulbl", "set startdate 2015-09-01");
        // describe() shows the date limits: the end date's minimum follows the start date, and the
        // start date's maximum follows the end date.
        assertEquals("min " + value("startdate"), runner.current().getControl("endingdate").describe());
        run("set endingdate 2018-07-01");
        assertEquals(" max " + value("endingdate"), runner.current().getControl("startdate").describe());
        run("set schoolname 30000010");
        assertEquals("must input", runner.current().getControl("othschname").describe());
        run("set schoolname " + school);
        assertEquals("", runner.current().getControl("othschname").describe());
    }

    @Test
    void personInfoShowsDashesAndGender() {
        // An empty phone is shown as "-", gender "1" as female and 14 months as 1 year 2 months;
        // on the history page gender "2" shows as unknown and zero years as "-".
        long id = data("data tstpm_stdrsm fullname=Li phone=\"\" email=l@x.cn gender=\"1\" workingyears=14");
        runner.execute("open tstpm_personinfo bill pkid=" + id);
        assertEquals("1年2个月", value("workingyear"));
        assertEquals("-", value("phone"));
        assertEquals("女", ((Label) runner.current().getControl("genderlabelap")).getText());
        long his = data("data tstpm_stdrsm fullname=Li gender=\"2\" workingyears=0");
        runner.execute("open tstpm_hispersoninfo bill pkid=" + his);
        assertEquals("-", value("workingyear"));
        assertEquals("未知", ((Label) runner.current().getControl("genderlabelap")).getText());
    }

    /** Edits the name on the detail tab (a new version) and refreshes the candidate page; then looks at its history tab. */
    private void rename(String... between) {
        // Renaming through the detail tab makes a new version. The commands in between run on the
        // candidate page before the refresh item, and the test then ends on the history record
        // tab.
        run("item personalinfoedit", "set fullname \"Zhang Wei\"", "item personalinfosave", "page tstpm_candidate_detail");
        run(between);
        run("item baritemap", "page tstpm_stdrsmhis_record");
    }

    @Test
    void historyVersionIsViewedAndCompared() throws IOException {
        openDetail(candidate(""), "");
        rename();
        // Versions are listed newest first, so row 0 is V2.
        assertEquals("V2", runner.current().getModel().getEntryRowEntity("entry", 0).getString("version"));

        // Acting on the version already shown gives only a tip.
        runner.execute("hyperlink entry operate 0");
        assertEquals("[tstpm_stdrsmhis_record] tip: 该版本已是当前显示版本。", lastLog());

        // The version link opens V1 read-only, with its old name and no edit button.
        runner.execute("hyperlink entry version 1");
        assertEquals("Zhang", value("fullname"));
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("personalinfoedit"));
        runner.execute("close");

        // Acting on an older row opens the comparison of the current version against the chosen
        // one.
        runner.execute("hyperlink entry operate 1");
        assertEquals("tstpm_version_compare", runner.current().getEntityId());
        assertEquals("( V1 版本)", ((Label) runner.current().getControl("selectedversion")).getText());
        runner.execute("page tstpm_compare_version");
        assertEquals("Zhang Wei", value("cur_fullname"));
        assertEquals("Zhang", value("sus_fullname"));
        // The education span joins the uploaded start and end months, each given day 01, with the
        // word for "to".
        assertEquals("2010-09-01 至 2014-07-01", value("edutimeslot"));
        runner.execute("click allopen");
        assertEquals("0", value("cur_item_isflod"));
    }

    @Test
    void quotedVersionBecomesCurrentAndKeepsThePoolCount() throws IOException {
        long id = candidate("");
        long a = data("data tstpm_talentpoolmgt name=Engineers");
        long b = data("data tstpm_talentpoolmgt name=Designers");
        openDetail(id, "");
        // The resume is reserved into two pools between the rename and the refresh, so V1 predates
        // both pools.
        rename("item savetalent", "select " + a + " " + b, "op returndata");
        run("hyperlink entry operate 1", "click btnok");
        DynamicObject stdRsm = ORM.loadSingle(id, "tstpm_stdrsm");
        assertEquals("Zhang", stdRsm.getString("fullname"));
        // Quoting V1 restores its name but keeps the current pool count of 2, and it records the
        // result as a new V3, giving three history rows.
        assertEquals(2, stdRsm.getInt("talentpoolnum"));
        assertEquals("tstpm_stdrsmhis_record", runner.current().getEntityId());
        assertTrue(runner.current().getMessages().contains("success: V3 版本生成成功"));
        assertEquals(3, runner.current().getModel().getEntryRowCount("entry"));
    }

    @Test
    void channelDetailOpensTheFocusedEntryReadOnly() throws IOException {
        long id = candidate("");
        // In the channel variant, the delete link opens the focused education entry read-only
        // instead of deleting it, so the entry is still stored afterwards.
        openDetail(id, "tsrsc");
        runner.execute("row eduentry 0");
        runner.execute("click deledulbl");
        assertEquals("tstpm_scsrstdeduexp", runner.current().getEntityId());
        assertEquals("VIEW", runner.current().getStatus().name());
        assertEquals("Physics", value("specialtyname"));
        runner.execute("close");
        assertFalse(HistoryServiceHelper.getCurrentEntries("tstpm_stdeduexp", id).isEmpty());
        // These links leave the channel detail tab as the current view, and a later personal-info
        // save there stores the name with no confirmation pending.
        run("click viewprjlbl", "click addrelationlbl");
        assertEquals("tstpm_scsrstdrsm_detail", runner.current().getEntityId());
        runner.execute("item personalinfoedit");
        runner.execute("set fullname Zhou");
        runner.execute("item personalinfosave");
        assertEquals("Zhou", ORM.loadSingle(id, "tstpm_stdrsm").getString("fullname"));
        assertNull(runner.current().getPendingConfirm());
    }

    @Test
    void channelDetailCancelRestoresTheStoredBlock() throws IOException {
        openDetail(candidate(""), "tsrsc");
        // Cancelling a changed block in the channel variant asks for confirmation. Yes restores
        // the stored name, shows the edit button and disables the field, and a second edit and
        // cancel asks again.
        run("item personalinfoedit", "set fullname Zhou", "item personalinfocancel");
        assertTrue(lastLog().endsWith("confirm (YesNo): “fullname”已修改，确定放弃修改吗？"));
        runner.execute("confirm Yes");
        assertEquals("Zhang", value("fullname"));
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("personalinfoedit"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("fullname"));
        run("item personalinfoedit", "set fullname Wu", "item personalinfocancel");
        assertTrue(lastLog().endsWith("confirm (YesNo): “fullname”已修改，确定放弃修改吗？"));
    }

    /** Just after a start, a history version opened before any detail page was bound shows that version. */
    @Test
    void versionOpenedFirstAfterAStartIsShown() throws IOException {
        // The script seeds a resume, opens the detail form directly with id and vid 100000 and
        // prints the view, without any candidate page being opened first.
        Path script = Files.writeString(dir.resolve("start.txt"), "data tstpm_stdrsm fullname=Li\nopen tstpm_stdrsm_detail form id=100000 vid=100000\nshow\n");
        // A separate JVM with the same class path runs host.Runner on the script, so the start
        // happens from a clean state; stderr is merged into stdout.
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
            System.getProperty("java.class.path"), "host.Runner", script.toString()).redirectErrorStream(true).start();
        // Reading all bytes waits until the process closes its output. The view must print the
        // seeded name, and no line may begin with "! ".
        String out = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out.contains("fullname = Li") && !out.contains("\n! "), out);
    }
}
