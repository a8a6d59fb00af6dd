/*
 * Exercises the add-candidate flow end to end through the runner. It covers uploading and parsing
 * resume files, correcting rows until they validate, and previewing. It also covers deleting and
 * removing rows with their stored files, the confirm before close, and submitting to the result
 * page with a position or a talent pool. The last cases are overwriting a repeated application and
 * the original-resume and repeated-application prompt pages. Checks read the current page's entry
 * rows, the last page log entry or the output printed by sql commands.
 */
package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.base.BaseView;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/** RS23–RS38 and RS43–RS49: adding candidates from parsed resume files, through the runner. */
class AddCandidatesJobsTest extends RunnerSession {
    /**
     * JUnit supplies a fresh temporary directory for each test and removes it afterwards, so
     * resume files never carry over between tests.
     */
    @TempDir
    Path dir;
    private String zhang;
    private String broken;

    /**
     * Runs before every test so both paths exist. The text file parses into a full candidate with
     * one education and one work experience without an end date. The pdf holds no parseable
     * content.
     */
    @BeforeEach
    void files() throws IOException {
        zhang = file("zhang.txt", "fullname: 张三\nphone: 13812345678\nemail: zs@example.com\nage: 30\n"
            + "eduexp: 测试大学, 本科, 计算机, 2010-09, 2014-06\nworkexp: 甲科技, 工程师, 2014-07,\n");
        broken = file("broken.pdf", "%PDF binary");
    }

    private String file(String name, String text) throws IOException {
        Path p = dir.resolve(name);
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
        return p.toString();
    }

    /**
     * After submit, the result page is current and uses the same entry key, so this helper also
     * reads the result rows.
     */
    private List<DynamicObject> rows() {
        return runner.current().getModel().getDataEntity().getDynamicObjectCollection("resumelistlentryentity");
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    /**
     * Every call creates a new position record with status A and returns its id.
     */
    private long position() {
        return data("data tssrm_position_add number=P1 name=Dev positionstatus=A");
    }

    @Test
    void openFromPoolOrPositionAndParseUploads() {
        runner.execute("open tstpm_addcandidate form openFormSource=tstpm_talentpoolmgt");
        // Opened from the talent pool, the pool field is visible; opened with a position id, the
        // position is filled in and the pool field is hidden.
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("talentpoolmgt"));
        long position = position();
        runner.execute("open tstpm_addcandidate form positionid=" + position);
        assertEquals("Dev", runner.current().getModel().getValue("position"));
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("talentpoolmgt"));

        // Two files go in one upload. Row 0 parses and links to the preview, while row 1 fails
        // with status 500, offers re-analysis and stays locked.
        runner.execute("upload uploadresume " + zhang + " " + broken);
        assertEquals("张三", rows().get(0).getString("fullname"));
        assertEquals(ResumeConstants.RESULT_SUCCESS, rows().get(0).getString("result"));
        assertEquals(SrRsmKDString.rsmPreview(), rows().get(0).getString("viewresume"));
        assertEquals("500", rows().get(1).getString("resultstatus"));
        assertEquals(SrRsmKDString.reAnalysis(), rows().get(1).getString("viewresume"));
        assertTrue(runner.current().getControl("resumelistlentryentity").describe().contains("locked rows [1]"));

        // Re-analysing the unchanged broken file leaves the row failed.
        runner.execute("hyperlink resumelistlentryentity viewresume 1");
        assertEquals(SrRsmKDString.reAnalysis(), rows().get(1).getString("viewresume"));
        // Replacing the stored file with parseable text lets the next re-analysis succeed, colour
        // the result and unlock the row.
        FileServiceFactory.getAttachmentFileService().replace(rows().get(1).getString("resumestoadd"),
            "fullname: 王五\nphone: 13812345670\n".getBytes(StandardCharsets.UTF_8));
        runner.execute("hyperlink resumelistlentryentity viewresume 1");
        assertEquals(ResumeConstants.RESULT_SUCCESS, rows().get(1).getString("result"));
        String grid = runner.current().getControl("resumelistlentryentity").describe();
        assertTrue(grid.contains("row 1 result colour #26B175") && !grid.contains("locked rows"), grid);
        // This button adds a sample row, which lands at index 2.
        runner.execute("click buttonap");
        assertEquals("示例候选人", rows().get(2).getString("fullname"));

        // Twenty-one files exceed the limit of twenty, so the whole upload is refused with one
        // error and the row count stays at 3.
        runner.execute("upload uploadresume" + (" " + zhang).repeat(21));
        assertEquals("[tstpm_addcandidate] error: " + String.format(SrRsmKDString.rsmMost20(), 20), lastLog());
        assertEquals(3, rows().size());
    }

    @Test
    void correctedRowsAreValidatedAgain() {
        runner.execute("open tstpm_addcandidate form");
        runner.execute("upload uploadresume " + zhang);
        // Each edit of row 0 re-runs validation and rewrites its result. A short phone, then a
        // malformed email, then both left blank give three different results.
        runner.execute("set phone 12345 0");
        assertEquals(SrRsmKDString.phoneError(), rows().get(0).getString("result"));
        runner.execute("set email bad@ 0");
        assertEquals(SrRsmKDString.emailError(), rows().get(0).getString("result"));
        runner.execute("set phone \"\" 0");
        runner.execute("set email \"\" 0");
        assertEquals(ResumeConstants.RESULT_NOTFULL, rows().get(0).getString("result"));
        runner.execute("set email a@b.cn 0");
        // A blank name is reported as a page tip instead of a row result.
        runner.execute("set fullname \"\" 0");
        assertEquals("[tstpm_addcandidate] tip: " + SrRsmKDString.nameNull(), lastLog());
        runner.execute("set fullname 李四 0");
        assertEquals(ResumeConstants.RESULT_SUCCESS, rows().get(0).getString("result"));

        // The preview receives the corrected name as a custom parameter, not the parsed one.
        runner.execute("hyperlink resumelistlentryentity viewresume 0");
        assertEquals("tstpm_previewresume", runner.current().getEntityId());
        assertEquals("李四", runner.current().getFormShowParameter().getCustomParam("fullname"));
        // Editing inside the embedded resume page and confirming exit with Yes copies the change
        // back into the row.
        runner.execute("page tstpm_srrsm");
        runner.execute("set fullname 李四光");
        runner.execute("page tstpm_previewresume");
        runner.execute("click btn_exit");
        runner.execute("confirm Yes");
        assertEquals("tstpm_addcandidate", runner.current().getEntityId());
        assertEquals("李四光", rows().get(0).getString("fullname"));
    }

    @Test
    void previewShowsTheParsedEmailAndGenderAndExitKeepsThem() throws IOException {
        String li = file("li.txt", "fullname: 李五\nphone: 13812345679\nemail: lw@example.com\ngender: 1\n");
        runner.execute("open tstpm_addcandidate form");
        runner.execute("upload uploadresume " + li);
        runner.execute("hyperlink resumelistlentryentity viewresume 0");
        runner.execute("page tstpm_srrsm");
        // The parsed email and gender reach the embedded resume page, and exiting keeps the email
        // in the row.
        assertEquals("lw@example.com", runner.current().getModel().getValue("email"));
        assertEquals("1", runner.current().getModel().getValue("gender"));
        runner.execute("page tstpm_previewresume");
        runner.execute("click btn_exit");
        runner.execute("confirm Yes");
        assertEquals("lw@example.com", rows().get(0).getString("email"));
    }

    @Test
    void previewDeleteAndRowRemovalDropTheFile() {
        runner.execute("open tstpm_addcandidate form");
        runner.execute("upload uploadresume " + zhang + " " + zhang);
        // The original-resume frame previews row 0's stored path, with a ticket parameter
        // appended.
        String path = rows().get(0).getString("resumestoadd");
        runner.execute("hyperlink resumelistlentryentity viewresume 0");
        runner.execute("page tstpm_originalresume");
        assertTrue(runner.current().getControl("resumeiframe").describe().contains("preview.do?path=" + path + "&kd_cs_ticket="));
        runner.execute("page tstpm_previewresume");
        // Deleting from the preview removes the row and its stored file.
        runner.execute("click btn_delete");
        runner.execute("confirm Yes");
        assertEquals(1, rows().size());
        assertNull(FileServiceFactory.getAttachmentFileService().read(path));

        String other = rows().get(0).getString("resumestoadd");
        // Once confirmed, the remove link drops the row and its file too; with no rows left, the
        // page closes without a confirm.
        runner.execute("hyperlink resumelistlentryentity removeresume 0");
        runner.execute("confirm Yes");
        assertEquals(0, rows().size());
        assertNull(FileServiceFactory.getAttachmentFileService().read(other));
        runner.execute("item close");
        assertTrue(lastLog().endsWith("closed"));
    }

    @Test
    void closingWithParsedRowsAsksFirst() {
        runner.execute("open tstpm_addcandidate form");
        BaseView page = runner.current();
        runner.execute("upload uploadresume " + zhang);
        // With a parsed row, closing asks first; No keeps the page open and Yes closes it.
        runner.execute("item close");
        assertEquals("[tstpm_addcandidate] confirm (YesNo): " + SrRsmKDString.rsmCloseTips(), lastLog());
        runner.execute("confirm No");
        assertFalse(page.isClosed());
        runner.execute("item close");
        runner.execute("confirm Yes");
        assertTrue(page.isClosed());
    }

    @Test
    void submitSavesCandidatesAndRepeatedApplicationCanOverwrite() throws IOException {
        long position = position();
        runner.execute("open tstpm_addcandidate form");
        runner.execute("upload uploadresume " + zhang);
        // Submitting before a position is chosen gives a tip and stays on the page.
        runner.execute("op submit");
        assertEquals("[tstpm_addcandidate] tip: " + SrRsmKDString.needPosition(), lastLog());
        runner.execute("click position");
        runner.execute("select " + position);
        runner.execute("close");
        // After a position is picked, submit opens the result page. The summary reads one total,
        // one success and no failure, and the position's candidate count becomes 1.
        runner.execute("op submit");
        assertEquals("tstpm_addcandidateresult", runner.current().getEntityId());
        List<DynamicObject> result = rows();
        assertEquals(ResumeConstants.RESULTSUCCESS, result.get(0).getString("result"));
        long appFile = result.get(0).getLong("appfile");
        assertEquals(String.format(SrRsmKDString.addSuccessFailSta(), 1, 1, 0), runner.current().getModel().getValue("resultlog"));
        runner.execute("sql SELECT FCANDIDATENUM FROM T_TSSRM_POSITION_ADD WHERE FID = " + position);
        // runner.execute does not reset the captured output, so the check reads only the tail,
        // where the sql result was printed last.
        assertTrue(bytes.toString(StandardCharsets.UTF_8).trim().endsWith("1"));
        runner.execute("hyperlink resumelistlentryentity viewcandidate 0");
        // The view-candidate link opens the application file whose id the result row recorded.
        assertEquals(appFile, ((Number) runner.current().getModel().getDataEntity().getPkValue()).longValue());

        runner.execute("page tstpm_addcandidateresult");
        // Adding again reopens an empty add page, where the position must be chosen again.
        runner.execute("click againaddcandidate");
        assertEquals("tstpm_addcandidate", runner.current().getEntityId());
        assertEquals(0, rows().size());
        runner.execute("click position");
        runner.execute("select " + position);
        runner.execute("close");
        // The name and phone match the first submit but the work experience is new, so the submit
        // fails as a repeated application and the row points at the first application file.
        runner.execute("upload uploadresume " + file("zhang2.txt", "fullname: 张三\nphone: 13812345678\nworkexp: 乙网络, 架构师, 2020-01,\n"));
        runner.execute("op submit");
        assertEquals(ResumeConstants.RESULTFAIL, rows().get(0).getString("result"));
        assertEquals(appFile, rows().get(0).getLong("appfile"));
        // Confirming the update overwrites the resume: the recent company comes from the new work
        // experience, and an update entry heads the operation record.
        runner.execute("hyperlink resumelistlentryentity updatersm 0");
        runner.execute("confirm Yes");
        assertEquals("[tstpm_addcandidateresult] success: " + SrRsmKDString.updateSuccess(), lastLog());
        assertEquals("乙网络", runner.current().getModel().getDataEntity().getDynamicObject("appres").getString("recentcompany"));
        assertEquals("更新简历", runner.current().getModel().getDataEntity().getDynamicObjectCollection("oprecord").get(0).getString("opdesc"));
    }

    @Test
    void poolCandidatesAreReservedWithoutApplication() {
        long pool = data("data tstpm_talentpoolmgt number=P9 name=Pool issyspreset=false");
        runner.execute("open tstpm_addcandidate form openFormSource=tstpm_talentpoolmgt");
        BaseView page = runner.current();
        // The pool selector opens with the add-to-pool caption.
        runner.execute("f7 talentpoolmgt");
        assertEquals(SrRsmKDString.addToTalentPool(), runner.current().getFormShowParameter().getCaption());
        runner.execute("close");
        runner.execute("set talentpoolmgt " + pool);
        runner.execute("upload uploadresume " + zhang);
        runner.execute("set phone 13600000001 0");
        runner.execute("op submit");
        assertEquals(ResumeConstants.RESULTSUCCESS, rows().get(0).getString("result"));
        // Without a position, the row has no view-candidate link, and one reserve row is written
        // for the chosen pool.
        assertTrue(rows().get(0).getString("viewcandidate").isEmpty());
        runner.execute("sql SELECT COUNT(*) FROM T_TSTPM_RESERVERE WHERE FTALPOOLID = " + pool);
        assertTrue(bytes.toString(StandardCharsets.UTF_8).trim().endsWith("1"));
        BaseView result = runner.current();
        // Ending closes both the result page and the add page beneath it.
        runner.execute("click endaddcandidate");
        assertTrue(result.isClosed() && page.isClosed());
    }

    @Test
    void originalResumeDownloadNeedsPermissionAndPromptOffersOverwrite() {
        String path = FileServiceFactory.getAttachmentFileService().upload("cv.txt", "fullname: x".getBytes(StandardCharsets.UTF_8));
        // With an application file id the download button shows, and downloading logs the file
        // size, 11 bytes for fullname: x.
        runner.execute("open tstpm_originalresume form resumestoadd=\"" + path + "\" appFileId=1");
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("downresume"));
        runner.execute("click downresume");
        assertTrue(lastLog().endsWith("(11 bytes)"));
        // After the deny command, the same click logs a missing-permission error instead.
        runner.execute("deny 2ACKSCDW6VKE");
        runner.execute("click downresume");
        assertTrue(lastLog().contains("error: 无“全部候选人”的“下载原始简历”权限"));

        // The prompt opens the application file view. A cancelled update keeps the prompt open,
        // and a confirmed update closes it and returns coverhisresume.
        runner.execute("open tstpm_repeatedapplyprompt form repeatAppFileId=\"42\"");
        runner.execute("click btnviewappfile");
        assertEquals("tssrm_appfile_view", runner.current().getFormShowParameter().getFormId());
        runner.execute("page tstpm_repeatedapplyprompt");
        runner.execute("click btnupdate");
        runner.execute("confirm Cancel");
        assertEquals("tstpm_repeatedapplyprompt", runner.current().getEntityId());
        runner.execute("click btnupdate");
        runner.execute("confirm Yes");
        assertEquals("[tstpm_repeatedapplyprompt] closed, returned coverhisresume", lastLog());
    }
}
