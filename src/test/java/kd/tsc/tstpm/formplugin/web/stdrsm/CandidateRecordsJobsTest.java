/*
 * Checks the pages listed under a candidate: application records, delivery records, the resume
 * recycle bin and talent insight. Tests seed rows with data and open each form through the runner
 * with the resume id. They then read the entryentity rows, or the list's bill rows, and follow
 * hyperlinks, asserting on the form shown or the error message in the run output. The recycle bin
 * is filled through the candidate page's own delete, so its rows come from that flow.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.list.ListView;

/** SR53–SR57, SR60–SR62, SR66: a candidate's applications and deliveries, the recycle bin, talent insight. */
class CandidateRecordsJobsTest extends RunnerSession {

    /**
     * Allows again, after each test, the single item that the position-permission test denies.
     */
    @AfterEach
    void allowDenied() {
        for (String item : new String[] {"47150e89000000ac"}) {
            kd.bos.servicehelper.permission.PermissionServiceHelper.allow(item);
        }
    }

    /**
     * Reads the entry grid of the current view's model; the cast and the key assume the current
     * form has an entryentity collection.
     */
    private DynamicObjectCollection rows() {
        return (DynamicObjectCollection) runner.current().getModel().getValue("entryentity");
    }

    @Test
    void applicationsOfResumeAndMergedOnesWithTheirLinks() {
        long main = data("data tstpm_stdrsm fullname=Zhao datastatus=1");
        // The older resume points at the main one through mid, so its application belongs to the
        // same candidate once merged records are included.
        long merged = data("data tstpm_stdrsm fullname=ZhaoOld datastatus=1 mid=" + main);
        long position = data("data tssrm_position_add name=Architect positionstatus=A");
        long appFile = data("data tspr_appfile stdrsm=" + main + " position=" + position + " applytime=2026-02-01 stage=初筛");
        data("data tspr_appfile stdrsm=" + merged + " position=" + position + " applytime=2025-02-01 stage=面试");
        // Without merged records only the main resume's own application is listed.
        run("open tstpm_applyrecord_list form datastatus=\"1\" id=" + main);
        assertEquals(1, rows().size());
        assertEquals("Architect", rows().get(0).getString("applyposition"));
        // Turning on ismerge appends the merged resume's application after the main one, as row 1.
        run("set ismerge true");
        assertEquals("面试", rows().get(1).getString("stage"));
        // The position link opens the position view. After switching back, the application link
        // opens the application file view loaded with that application's primary key.
        assertTrue(run("hyperlink entryentity applyposition 0").contains("show form tssrm_position_view"));
        run("page tstpm_applyrecord_list");
        assertTrue(run("hyperlink entryentity checkappfile 0").contains("show form tssrm_appfile_viewm"));
        assertEquals(appFile, runner.current().getModel().getDataEntity().getPkValue());
    }

    @Test
    void positionWithoutViewRightOrChangedResumeDoesNotOpen() {
        long id = data("data tstpm_stdrsm fullname=Qian datastatus=1");
        long position = data("data tssrm_position_add name=Painter positionstatus=A");
        data("data tspr_appfile stdrsm=" + id + " position=" + position + " applytime=2026-02-01");
        // The record list is reached as a sub-page of the candidate page, so its hyperlinks act
        // within that page; the item is then denied before clicking.
        run("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (1, 'Admin')", "open tstpm_candidate_detail form id=" + id,
            "page tstpm_applyrecord_list", "deny 47150e89000000ac");
        assertTrue(run("hyperlink entryentity applyposition 0").contains("error: 您暂无该职位的查看权限，可联系职位负责人"));
        // The resume is blacklisted after the list was opened, so the application link refuses and
        // asks for the page to be reopened.
        run("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-1' WHERE FID = " + id);
        assertTrue(run("hyperlink entryentity checkappfile 0").contains("error: 简历状态已变更，请重新打开。"));
    }

    @Test
    void deliveriesListAndOpenTheDeliveredResume() {
        long id = data("data tstpm_stdrsm fullname=Sun datastatus=1");
        long position = data("data tssrm_position_add name=Tester positionstatus=A");
        // The delivered resume row links this standard resume to the delivery, which is how the
        // delivery list finds the delivery and its position.
        long delivery = data("data tstpm_srrdelivery applytime=2026-03-01 postposition=" + position);
        data("data tstpm_srrsm fullname=Sun stdrsm=" + id + " delivery=" + delivery);
        run("open tstpm_delivery_record form datastatus=\"1\" id=" + id);
        assertEquals("Tester", rows().get(0).getString("position"));
        // The delivery grid is read-only.
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("entryentity"));
        // The view link opens the delivery detail with the delivery id, and its caption is the
        // candidate name followed by the word for resume.
        run("hyperlink entryentity viewresume 0");
        assertEquals("tstpm_rdeliverydetails", runner.current().getEntityId());
        assertEquals(delivery, runner.current().getFormShowParameter().getCustomParam("id"));
        assertEquals("Sun简历", runner.current().getFormShowParameter().getCaption());
    }

    @Test
    void recycleBinShowsOpensAndRecoversDeletedResumes() {
        run("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (1, 'Admin')");
        long id = data("data tstpm_stdrsm fullname=Zhou datastatus=1 workingyears=30");
        // Deleting through the candidate page puts the resume into the recycle bin that is then
        // opened as a list.
        run("open tstpm_candidate_detail form id=" + id, "item bardelete", "confirm Yes", "open tstpm_stdrsmrecycle list");
        ListView bin = (ListView) runner.current();
        assertEquals("简历回收站", bin.getFormShowParameter().getCaption());
        // A bin row has its own id, distinct from the resume id it carries in stdrsm, so the test
        // looks it up by stdrsm.
        long recycled = bin.getBillList().getRows().stream().filter(r -> r.getLong("stdrsm") == id).findFirst().get().getLong("id");
        // 30 months of experience are shown as 2 years 6 months (30 = 2×12 + 6).
        assertTrue(bin.getBillList().getRows().stream().anyMatch(r -> "2年6个月".equals(r.getString("showworkingyears"))));
        run("select " + recycled, "hyperlink fullname " + recycled);
        // The name link opens the deleted resume in view status only.
        assertEquals("VIEW", runner.current().getStatus().name());
        assertEquals("Zhou", runner.current().getModel().getValue("fullname"));
        // Recover sets the resume's data status back to 1 and removes its row from the bin, so a
        // later name link reports that the resume was recovered or no longer exists.
        run("close", "select " + recycled, "op recover");
        assertTrue(run("sql SELECT FDATASTATUS FROM T_TSTPM_STDRSM_A WHERE FID = " + id).trim().endsWith("1"));
        assertTrue(bin.getBillList().getRows().stream().noneMatch(r -> r.getLong("id") == recycled));
        assertTrue(run("hyperlink fullname " + recycled).contains("error: 简历已恢复或不存在。"));
    }

    @Test
    void talentInsightShowsYearsCompanySchoolAndStudyAbroad() {
        // Months are shown as years with one decimal, 42 → 3.5 and 18 → 1.5; a true isoverseas
        // leaves the number span empty and shows the word for yes.
        long id = data("data tstpm_stdrsm fullname=Wu datastatus=1 workingyears=42 managementyears=18 companylevel=上市公司 "
            + "schooltype=985 isoverseas=true");
        run("open tstpm_talentinsight form id=" + id);
        String html = runner.current().getControl("htmlap").describe();
        assertTrue(html.contains("工作总年限</p><span style=\"font-size:14px\">3.5</span><span style=\"font-size:13px\">年"), html);
        assertTrue(html.contains("管理经验时长</p><span style=\"font-size:14px\">1.5</span>"), html);
        assertTrue(html.contains("上市公司") && html.contains(">985<") && html.contains("留学经历</p><span style=\"font-size:14px\"></span>"
            + "<span style=\"font-size:13px\">有"), html);
    }
}
