package kd.tsc.tstpm.formplugin.web.rsm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import host.Runner;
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
}
