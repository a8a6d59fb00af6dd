package kd.tsc.tstpm.formplugin.web.stdrsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/** SR24, SR26, SR33-SR43, SR51, SR52, SR58, SR59, SR63-SR65, SR67-SR71, run through the runner. */
class StdRsmDetailJobsTest extends RunnerSession {

    /** A resume with one education entry, stored as its version 1. */
    private long resume() {
        long id = data("data tstpm_stdrsm fullname=Zhang phone=13800000000 datastatus=\"1\" gender=\"0\" workingyears=26");
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FMID = FID WHERE FID = " + id);
        data("data tstpm_stdeduexp stdrsm=" + id + " specialtyname=Physics startdate=2010-09-01 endingdate=2014-07-01");
        HistoryServiceHelper.createVersion(id);
        return id;
    }

    /** The candidate page's part: a page that holds the head page's id, under which the resume pages open. */
    private void host(long id) {
        runner.execute("open tstpm_optionbox form id=" + id);
        runner.current().getPageCache().put("tstpm_head_templatepageid", runner.current().getPageId());
    }

    private void openDetail(String form, long id) {
        host(id);
        runner.execute("open " + form + " form id=" + id + " datastatus=\"1\" parent=tstpm_optionbox");
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    private Object value(String field) {
        return runner.current().getModel().getValue(field);
    }

    @Test
    void headerBlockIsEditedSavedAsNewVersionAndCancelled() {
        long id = resume();
        openDetail("tstpm_stdrsm_detail", id);
        BaseView detail = runner.current();
        assertEquals("Zhang", value("fullname"));
        assertEquals("2年2个月", value("showworkingyears"));
        assertEquals(1, runner.current().getModel().getEntryRowCount("eduentry"));
        assertEquals(Boolean.FALSE, detail.getVisibleStates().get("personalinfosave"));

        runner.execute("item personalinfoedit");
        assertEquals(Boolean.TRUE, detail.getEnabledStates().get("fullname"));
        runner.execute("item personalinfosave");
        assertEquals("[tstpm_stdrsm_detail] success: 保存成功", lastLog());
        assertEquals(1, HistoryServiceHelper.getStdRsmHisDys(id).length);

        runner.execute("item personalinfoedit");
        runner.execute("set fullname \"Zhang San\"");
        runner.execute("item personalinfosave");
        assertEquals("Zhang San", ORM.loadSingle(id, "tstpm_stdrsm").getString("fullname"));
        DynamicObject[] versions = HistoryServiceHelper.getStdRsmHisDys(id);
        assertEquals(2, versions[0].getInt("version"));
        assertEquals(versions[0].getPkValue(), ORM.loadSingle(id, "tstpm_stdrsm").getLong("sourcevid"));

        runner.execute("item contactinfoedit");
        runner.execute("set phone abc");
        assertTrue(lastLog().contains("field tip: phone failed: 手机号格式不正确"));
        runner.execute("item contactinfosave");
        assertTrue(lastLog().endsWith("tip: 请按要求填写“phone”。"));

        runner.execute("item selfevlutedit");
        runner.execute("set selfevaluation diligent");
        runner.execute("item selfevlutcancel");
        assertTrue(lastLog().contains("confirm (YesNo): “selfevaluation”已修改"));
        runner.execute("confirm Yes");
        assertEquals("", value("selfevaluation"));
        assertEquals(Boolean.TRUE, detail.getVisibleStates().get("selfevlutedit"));
    }

    @Test
    void experienceEntriesAreAddedCheckedEditedAndDeleted() {
        long id = resume();
        openDetail("tstpm_stdrsm_detail", id);
        runner.execute("click addworklbl");
        assertEquals("tstpm_stdworkexp", runner.current().getEntityId());
        assertEquals(id, runner.current().getModel().getDataEntity().getLong("stdrsm"));
        runner.execute("set companyname Acme");
        runner.execute("set startdate 2020-01-01");
        runner.execute("set endingdate 2019-01-01");
        runner.execute("op save");
        assertTrue(lastLog().endsWith("tip: 请按要求填写“结束时间”。"));
        runner.execute("set endingdate 2021-01-01");
        runner.execute("op save");
        assertEquals("tstpm_stdrsm_detail", runner.current().getEntityId());
        assertEquals(1, runner.current().getModel().getEntryRowCount("workentry"));
        DynamicObject work = HistoryServiceHelper.getCurrentEntries("tstpm_stdworkexp", id).get(0);
        assertEquals(366, work.getInt("duration"));
        assertEquals(2, HistoryServiceHelper.getStdRsmHisDys(id).length);

        runner.execute("click editworklbl");
        runner.execute("op save");
        assertTrue(BaseView.LOG.contains("[tstpm_stdworkexp] success: 保存成功"));
        assertEquals(2, HistoryServiceHelper.getStdRsmHisDys(id).length);

        runner.execute("click addrelationlbl");
        runner.execute("set phone 12ab");
        assertTrue(lastLog().endsWith("field tip: phone failed: 手机号格式不正确。"));
        runner.execute("close");

        runner.execute("row eduentry 0");
        runner.execute("click deledulbl");
        runner.execute("confirm Yes");
        assertEquals(0, runner.current().getModel().getEntryRowCount("eduentry"));
        assertTrue(HistoryServiceHelper.getCurrentEntries("tstpm_stdeduexp", id).isEmpty());
        assertEquals(3, HistoryServiceHelper.getStdRsmHisDys(id).length);
    }

    @Test
    void languageScoreOfZeroShowsEmpty() {
        long id = resume();
        openDetail("tstpm_stdrsm_detail", id);
        runner.execute("click addlanglbl");
        runner.execute("set certificatetitle CET6");
        runner.execute("set langcertscore 0");
        runner.execute("op save");
        runner.execute("row stdlangablentry 0");
        runner.execute("click editlanglbl");
        assertEquals("CET6", value("certificatetitle"));
        assertNull(value("langcertscore"));
    }

    @Test
    void personInfoShowsDashesAndGender() {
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

    @Test
    void historyVersionIsViewedComparedAndMadeCurrent() {
        long id = resume();
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FFULLNAME = 'Zhang Wei' WHERE FID = " + id);
        HistoryServiceHelper.createVersion(id);
        host(id);
        runner.execute("open tstpm_stdrsmhis_record form id=" + id + " datastatus=\"1\" parent=tstpm_optionbox");
        assertEquals("V2", runner.current().getModel().getEntryRowEntity("entry", 0).getString("version"));

        runner.execute("hyperlink entry operate 0");
        assertEquals("[tstpm_stdrsmhis_record] tip: 该版本已是当前显示版本。", lastLog());

        runner.execute("hyperlink entry version 1");
        assertEquals("Zhang", value("fullname"));
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("personalinfoedit"));
        runner.execute("close");

        runner.execute("hyperlink entry operate 1");
        assertEquals("tstpm_version_compare", runner.current().getEntityId());
        assertEquals("( V1 版本)", ((Label) runner.current().getControl("selectedversion")).getText());
        runner.execute("page tstpm_compare_version");
        assertEquals("Zhang Wei", value("cur_fullname"));
        assertEquals("Zhang", value("sus_fullname"));
        assertEquals("2010-09-01 至 2014-07-01", value("edutimeslot"));
        runner.execute("click allopen");
        assertEquals("0", value("cur_item_isflod"));

        runner.execute("page tstpm_version_compare");
        runner.execute("click btnok");
        assertEquals("Zhang", ORM.loadSingle(id, "tstpm_stdrsm").getString("fullname"));
        assertEquals(3, HistoryServiceHelper.getStdRsmHisDys(id).length);
        assertEquals("tstpm_stdrsmhis_record", runner.current().getEntityId());
        assertTrue(runner.current().getMessages().contains("success: V3 版本生成成功"));
        assertEquals(3, runner.current().getModel().getEntryRowCount("entry"));
    }

    @Test
    void channelDetailOpensTheFocusedEntryReadOnly() {
        long id = resume();
        openDetail("tstpm_scsrstdrsm_detail", id);
        runner.execute("row eduentry 0");
        runner.execute("click deledulbl");
        assertEquals("tstpm_scsrstdeduexp", runner.current().getEntityId());
        assertEquals("VIEW", runner.current().getStatus().name());
        assertEquals("Physics", value("specialtyname"));
        runner.execute("close");
        assertFalse(HistoryServiceHelper.getCurrentEntries("tstpm_stdeduexp", id).isEmpty());
        runner.execute("item personalinfoedit");
        runner.execute("set fullname Zhou");
        runner.execute("item personalinfosave");
        assertEquals("Zhou", ORM.loadSingle(id, "tstpm_stdrsm").getString("fullname"));
        assertNull(runner.current().getPendingConfirm());
    }
}
