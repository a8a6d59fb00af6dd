/*
 * Drives the unallocated-resume list and card through text commands to the runner, seeding records
 * with data commands and raw SQL, then checking list rows, the shared log and the stored
 * allocation status. Before each test the setup method creates a fresh position, an active
 * standard resume and a deleted one; the resume helper ties each unallocated resume to a new
 * delivery and one of those standard resumes. Every seeded resume starts at status A, and the
 * tests expect B after a successful assignment and C after discarding.
 */
package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;

/** RS39–RS41 and RS75–RS88: unallocated resumes, through the runner. */
class UnallocatedResumesJobsTest extends RunnerSession {
    /**
     * Rewritten before each test by positionsAndCandidates; any resume pointing at deletedStd,
     * whose datastatus is -2, is rejected with the data-changed error wherever the tests act on
     * it.
     */
    private long position;
    private long std;
    private long deletedStd;

    /**
     * The last character of number becomes the final digit of the delivery's apply date, so
     * numbers must end in a digit. The subject is quoted because it may contain spaces, and every
     * resume gets the same mail address and status A.
     */
    private long resume(String number, long stdRsm, String subject) {
        long delivery = data("data tstpm_srrdelivery applytime=2026-12-0" + number.charAt(number.length() - 1));
        return data("data tstpm_rsm_unallocated number=" + number + " fullname=F" + number + " stdrsm=" + stdRsm
            + " delivery=" + delivery + " mailsubject=\"" + subject + "\" mailaddress=hr@example.com allocstatus=A");
    }

    /**
     * Reads allocstatus from storage, so it shows what an operation saved rather than what the
     * open page displays.
     */
    private String status(long rsm) {
        return ORM.loadSingle(rsm, "tstpm_rsm_unallocated").getString("allocstatus");
    }

    /**
     * Last entry of the shared BaseView log; it throws IndexOutOfBoundsException when nothing has
     * been logged yet.
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    /**
     * Text of the current page's billlistap control. Callers search it for "id=<n>," with the
     * trailing comma, so id 1 is not matched inside id 12.
     */
    private String rows() {
        return runner.current().getControl("billlistap").describe();
    }

    @BeforeEach
    void positionsAndCandidates() {
        // The nanoTime suffix keeps the position name unique between tests, which matters because
        // mail subjects and assignment rules use this name as a keyword.
        String name = "Dev" + System.nanoTime();
        position = data("data tssrm_position_add number=P name=" + name + " positionstatus=A");
        std = data("data tstpm_stdrsm name=S datastatus=1");
        deletedStd = data("data tstpm_stdrsm name=D datastatus=-2");
    }

    private String positionName() {
        return ORM.loadSingle(position, "tssrm_position_add").getString("name");
    }

    /**
     * Opens the position picker, selects the setup position and closes the picker, leaving the
     * assign form current for btnsave.
     */
    private void pickPosition() {
        runner.execute("click position");
        runner.execute("select " + position);
        runner.execute("close");
    }

    @Test
    void listShowsUnallocatedResumesWithTheirLinks() {
        long label = data("data tsrbd_label name=L tagobjtype=2 labelcategory=C");
        long listed = resume("R1", std, "x");
        long older = resume("R0", std, "x");
        long assigned = resume("R2", std, "x");
        // Status B makes the list hide assigned, and 38 in working years should display as 3年2个月
        // (38 = 3 × 12 + 2).
        runner.execute("sql UPDATE T_TSTPM_RSM SET FALLOCSTATUS = 'B', FWORKINGYEARS = 0 WHERE FID = " + assigned);
        runner.execute("sql UPDATE T_TSTPM_RSM SET FWORKINGYEARS = 38 WHERE FID = " + listed);
        // Only older carries the label, so the label scheme below keeps older and drops listed.
        runner.execute("sql INSERT INTO T_TSTPM_RSM_LABEL (FID, FBASEDATAID) VALUES (" + older + ", " + label + ")");
        // The blacklist entry sits on the standard resume that all three resumes share, which
        // yields blackliststatus=1 and supplies the reason the hyperlink form shows.
        data("data tstpm_blacklist stdrsm=" + std + " blareason=forged modifier=" + data("data bos_user name=Reviewer"));
        runner.execute("open tstpm_rsm_unallocated list");
        String rows = rows();
        assertFalse(rows.contains("id=" + assigned + ","));
        assertTrue(rows.indexOf("id=" + listed + ",") < rows.indexOf("id=" + older + ","));
        assertTrue(rows.contains("workingyears=3年2个月"));
        assertTrue(rows.contains("blackliststatus=1"));

        // The showtip event must open the tssrm_unallocatersmtip form; it is closed before the
        // next check.
        runner.execute("event billlistap showtip");
        assertEquals("tssrm_unallocatersmtip", runner.current().getEntityId());
        runner.execute("close");
        runner.execute("hyperlink blackliststatus " + listed);
        assertEquals("forged", runner.current().getModel().getValue("reason"));
        runner.execute("close");
        runner.execute("hyperlink portrait " + listed);
        // The portrait hyperlink passes the resume id as the custom parameter "id".
        assertEquals(listed, runner.current().getFormShowParameter().getCustomParam("id"));
        runner.execute("close");
        runner.execute("scheme label " + label);
        assertTrue(rows().contains("id=" + older + ","));
        assertFalse(rows().contains("id=" + listed + ","));

        // Moving listed's delivery apply time to now makes the today range keep listed and drop
        // older.
        runner.execute("sql UPDATE T_TSTPM_RDELIVERY SET FAPPLYTIME = CURRENT_TIMESTAMP WHERE FID = "
            + ORM.loadSingle(listed, "tstpm_rsm_unallocated").getDynamicObject("delivery").getPkValue());
        runner.execute("open tstpm_rsm_unallocated list timeRangeType=today");
        assertTrue(rows().contains("id=" + listed + ","));
        assertFalse(rows().contains("id=" + older + ","));

        // Naming the education form after the label id keeps it unique; the scheme then filters
        // through the resume's education experience.
        long form = data("data tsrbd_educationform name=F" + label);
        data("data tstpm_srrsmeduexp rsm=" + listed + " educationform=" + form);
        runner.execute("open tstpm_rsm_unallocated list");
        runner.execute("scheme educationform.name = F" + label);
        assertTrue(rows().contains("id=" + listed + ","));
        assertFalse(rows().contains("id=" + older + ","));
    }

    @Test
    void filterPanelLabelLookupOffersOutResumeLabelsOfCategoryC() {
        // Only the first label has both tagobjtype 2 and category C; each other label differs in
        // exactly one of these.
        long offered = data("data tsrbd_label name=Offered tagobjtype=2 labelcategory=C");
        long otherCategory = data("data tsrbd_label name=OtherCategory tagobjtype=2 labelcategory=B");
        long otherType = data("data tsrbd_label name=OtherType tagobjtype=1 labelcategory=C");
        runner.execute("open tstpm_rsm_unallocated list");
        runner.execute("filterf7 label.name");
        assertTrue(rows().contains("id=" + offered + ","));
        assertFalse(rows().contains("id=" + otherCategory + ",") || rows().contains("id=" + otherType + ","));
    }

    @Test
    void assignSuggestsTheMailPositionAndSavesApplications() {
        // Both subjects contain the position name, which the assign dialog should offer as the
        // keyword; second uses its own standard resume.
        long first = resume("R3", std, "应聘" + positionName());
        long second = resume("R4", data("data tstpm_stdrsm name=T datastatus=1"), positionName() + " 简历");
        long gone = resume("R5", deletedStd, "x");
        runner.execute("open tstpm_rsm_unallocated list");
        // With nothing selected only a tip is logged; next, one valid resume plus gone is refused
        // as a whole with the data-changed error.
        runner.execute("item distyiposition");
        assertTrue(lastLog().endsWith("tip: 请选择要执行的数据。"));
        runner.execute("select " + first + " " + gone);
        runner.execute("item distyiposition");
        assertTrue(lastLog().endsWith("error: 数据已发生变化，请刷新后重试。"));

        runner.execute("select " + first + " " + second);
        runner.execute("item distyiposition");
        // The label quotes the keyword found in the mail subjects, and checking checkboxfield
        // makes the save also store an assignment rule for the position.
        assertEquals("按邮件主题分配，关键词包含:" + positionName(), runner.current().getControl("labelap").describe());
        assertEquals(Boolean.TRUE, runner.current().getVisibleStates().get("checkboxfield"));
        pickPosition();
        runner.execute("set checkboxfield true");
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("success: 分配职位成功。"));
        assertEquals("B", status(first));
        assertEquals("B", status(second));
        assertTrue(ORM.exists("tstpm_rsmassignrule", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("position", "=", position)}));

        // again shares its standard resume with first, already assigned to this position, and the
        // save reports one failure in an operation-result form while again stays at A.
        long again = resume("R6", std, "x");
        runner.execute("select " + again);
        runner.execute("item distyiposition");
        pickPosition();
        runner.execute("click btnsave");
        assertEquals("bos_operationresult", runner.current().getEntityId());
        assertEquals("分配职位,成功: 0份，失败: 1份", runner.current().getFormShowParameter().getCustomParam("title"));
        assertEquals("A", status(again));

        // Back on the still-open assign page, status D invalidates the position; the save logs a
        // tip and then closes, so the tip is the second-to-last log entry.
        runner.execute("page tstpm_assignposition");
        runner.execute("sql UPDATE T_TSSRM_POSITION_ADD SET FPOSITIONSTATUS = 'D' WHERE FID = " + position);
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("closed"));
        assertTrue(BaseView.LOG.get(BaseView.LOG.size() - 2).endsWith("tip: 所选职位已失效，请重新选择。"));
    }

    @Test
    void assigningAResumeDeletedMeanwhileKeepsTheListOpen() {
        long rsm = resume("R1", std, "x");
        runner.execute("open tstpm_rsm_unallocated list");
        runner.execute("select " + rsm);
        runner.execute("item distyiposition");
        pickPosition();
        // The standard resume is deleted between opening the dialog and saving; the error is
        // logged against the list, the list stays current and the resume keeps status A.
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-2' WHERE FID = " + std);
        runner.execute("click btnsave");
        assertTrue(BaseView.LOG.contains("[tstpm_rsm_unallocated] error: 数据已发生变化，请刷新后重试。"));
        assertEquals("tstpm_rsm_unallocated", runner.current().getEntityId());
        assertEquals("A", status(rsm));
    }

    @Test
    void discardRunRulesAndSaveToPool() {
        long pool = data("data tstpm_talentpoolmgt number=TP name=Pool issyspreset=false");
        long ruled = resume("R7", std, "应聘" + positionName());
        long other = resume("R8", data("data tstpm_stdrsm name=U datastatus=1"), "x");
        long gone = resume("R9", deletedStd, "x");
        // The rule matches on the position-name keyword and on the address all seeded resumes
        // share; running rules assigns only ruled, whose subject contains the keyword.
        data("data tstpm_rsmassignrule distributedmode=1 keyword=" + positionName() + " address=hr@example.com position=" + position);
        runner.execute("open tstpm_rsm_unallocated list");
        runner.execute("select " + ruled + " " + other);
        runner.execute("op execallocrule");
        // The time estimate in the log counts both selected resumes.
        assertTrue(lastLog().contains("共2份简历，预计需要30秒左右"));
        assertEquals("B", status(ruled));
        assertEquals("A", status(other));

        // Discarding gone changes nothing, while discarding other sets C and removes it from the
        // list rows.
        runner.execute("select " + gone);
        runner.execute("op discardpos");
        assertEquals("A", status(gone));
        runner.execute("select " + other);
        runner.execute("op discardpos");
        assertEquals("C", status(other));
        assertFalse(rows().contains("id=" + other + ","));

        // A discarded resume can still be saved to a talent pool: the picker opens with this
        // caption, and choosing the pool stores a reserve record for it.
        runner.execute("select " + other);
        runner.execute("op savetalent");
        assertEquals("储备到人才库", runner.current().getFormShowParameter().getCaption());
        runner.execute("select " + pool);
        runner.execute("close");
        assertTrue(lastLog().endsWith("success: 储备到人才库成功。"));
        assertTrue(ORM.exists("tstpm_reservere", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("talentpool", "=", pool)}));
    }

    @Test
    void cardOpensTheResumeAndAssignsIt() {
        long card = resume("R1", std, "x");
        long gone = resume("R2", deletedStd, "x");
        // Opening the card of a resume whose standard resume is deleted is cancelled with the
        // data-changed message.
        runner.execute("open tstpm_rsm_unallocated bill pkid=" + gone);
        assertTrue(lastLog().endsWith("cancelled: 数据已发生变化，请刷新后重试。"));
        runner.execute("open tstpm_rsm_unallocated bill pkid=" + card);
        assertEquals("VIEW", runner.current().getStatus().name());
        // The card opens in VIEW status and logs the labels it places in flexpanelap5 for this
        // resume.
        assertTrue(lastLog().contains("labels in flexpanelap5: resume version " + card));
        // The blacklist icon passes the standard resume id to the form it opens.
        runner.execute("click blacklisticon");
        assertEquals(std, runner.current().getFormShowParameter().getCustomParam("stdrsm.id"));
        runner.execute("close");
        // With FMID set equal to FID on the standard resume, clicking imgstdrsm opens the
        // candidate detail form.
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FMID = FID WHERE FID = " + std);
        runner.execute("click imgstdrsm");
        assertEquals("tstpm_candidate_detail", runner.current().getFormShowParameter().getFormId());
        runner.execute("page tstpm_rsm_unallocated");

        // As user 77, with the deny command applied to that permission key, allocatepos is refused
        // with a function-permission error; switching back to user 1 lets it through.
        runner.execute("user 77");
        runner.execute("deny 2/52S4X1O0ZK");
        runner.execute("item allocatepos");
        assertTrue(lastLog().endsWith("error: 您没有“待分配简历”的“分配职位”操作的功能权限。"));
        runner.execute("user 1");
        runner.execute("item allocatepos");
        pickPosition();
        runner.execute("click btnsave");
        assertEquals("B", status(card));
        // A successful assignment from the card closes the card.
        assertTrue(lastLog().endsWith("[tstpm_rsm_unallocated] closed"));

        long discard = resume("R3", std, "x");
        runner.execute("open tstpm_rsm_unallocated bill pkid=" + discard);
        long pool = data("data tstpm_talentpoolmgt number=TP name=Pool issyspreset=false");
        runner.execute("op savetalent");
        // On the card, savetalent opens a bos_listf7 picker, and the reserve record must match
        // both the pool and the standard resume.
        assertEquals("bos_listf7", runner.current().getFormShowParameter().getFormId());
        runner.execute("select " + pool);
        runner.execute("close");
        assertTrue(lastLog().endsWith("success: 储备到人才库成功。"));
        assertTrue(ORM.exists("tstpm_reservere", new kd.bos.orm.query.QFilter("talentpool", "=", pool).and("stdrsm", "=", std).toArray()));
        // discardpos works from the card as well and sets C.
        runner.execute("item discardpos");
        assertEquals("C", status(discard));
    }
}
