package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.BillList;

/** RS50-RS74: entering and editing a resume, run through the runner as the host joins the plugins. */
class RsmEntryJobsTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Runner runner = new Runner(new PrintStream(bytes, true, StandardCharsets.UTF_8));

    private long data(String command) {
        bytes.reset();
        runner.execute(command);
        String out = bytes.toString(StandardCharsets.UTF_8).trim();
        return Long.parseLong(out.substring(out.lastIndexOf(' ') + 1));
    }

    private long savedResume() {
        long std = data("data tstpm_stdrsm name=Wang fullname=Wang phone=13800000001");
        return data("data tstpm_srrsm fullname=Wang gender=1 phone=13800000001 email=w@x.com stdrsm=" + std);
    }

    /** Opens the resume from its application file, as the file's page does. */
    private void openFromAppFile(String form, long rsm) {
        long appFile = data("data tspr_appfile fullname=Wang appres=" + rsm);
        runner.execute("open tssrm_appfile_view bill pkid=" + appFile);
        runner.execute("open " + form + " bill pkid=" + rsm + " parent=tssrm_appfile_view");
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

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
        assertEquals("Beta", rows.get(0).getString("company"));
        assertEquals("2019-01-01 ~ 2021-06-30 (2年5个月)", rows.get(1).getString("showlengthofwork"));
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
        assertTrue(lastLog().endsWith("tip: 开始日期不能晚于结束日期。"));
        runner.execute("set endingdate 2022-01-01");
        runner.execute("op save");
        assertEquals("Acme", rows("tstpm_srrsmworkexp").get(0).getString("company"));
        DynamicObject stored = ORM.loadSingle(rsm, "tstpm_srrsm");
        assertEquals("Acme", stored.getString("recentcompany"));
        assertTrue(stored.getBoolean("waitsubmit"));
    }

    @Test
    void personalInfoNeedsNameAndSyncsTheStandardResume() {
        long rsm = savedResume();
        openFromAppFile("tstpm_srrsm", rsm);
        runner.execute("item bar_peredit");
        runner.execute("set fullname \"\"");
        runner.execute("item bar_persave");
        assertEquals("[tssrm_appfile_view] tip: 请填写必填项：fullname。", lastLog());
        runner.execute("set fullname \"Wang Wei\"");
        runner.execute("item bar_persave");
        assertEquals("[tssrm_appfile_view] success: 保存成功。", lastLog());
        long std = ORM.loadSingle(rsm, "tstpm_srrsm").getLong("stdrsm");
        assertEquals("Wang Wei", ORM.loadSingle(std, "tstpm_stdrsm").getString("fullname"));
    }
}
