package kd.tsc.tstpm.formplugin.web.talentpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

/** TP1-TP33 and SR72: the talent list, its actions and the pages it opens, run through the runner. */
class TalentListJobsTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Runner runner = new Runner(new PrintStream(bytes, true, StandardCharsets.UTF_8));

    private long data(String command) {
        bytes.reset();
        runner.execute(command);
        String out = bytes.toString(StandardCharsets.UTF_8).trim();
        return Long.parseLong(out.substring(out.lastIndexOf(' ') + 1));
    }

    private long candidate(String name, String status, long creator) {
        return data("data tstpm_stdrsm fullname=" + name + " phone=1380000" + name.length() + "999 email=" + name
            + "@example.com datastatus=" + status + " tpsys=\" \" creator=" + creator);
    }

    private List<Object> rowIds() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : ((ListView) runner.current()).getBillList().getRows()) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    private DynamicObject row(Object id) {
        for (DynamicObject row : ((ListView) runner.current()).getBillList().getRows()) {
            if (id.equals(row.getPkValue())) {
                return row;
            }
        }
        return null;
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    @BeforeEach
    void presets() {
        runner.execute("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (41, 'Recruiter'), (42, 'Other'), (43, 'Denied')");
        runner.execute("user 41");
        runner.execute("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNUMBER, FNAME, FPARENTID, FLONGNUMBER, FPOOLTYPE) KEY (FID)"
            + " VALUES (1010, '1010', 'Unclassified', 0, '1010', 'A')");
    }

    @Test
    void listShowsTreeNodesWithMaskedRows() {
        long own = candidate("Zhang", "1", 41);
        long other = candidate("Li", "1", 42);
        long black = candidate("Wang", "-1", 42);
        data("data tstpm_attention user=41 stdrsm=" + other + " objtype=1");
        runner.execute("open tstpm_stdrsm list");
        assertEquals("1", ((ListView) runner.current()).getTreeModel().getCurrentNodeId());
        assertTrue(rowIds().contains(own) && rowIds().contains(other) && !rowIds().contains(black));
        assertEquals("Zhang", row(own).getString("fullname"));
        assertEquals("L*", row(other).getString("fullname"));
        assertEquals("138XXXX2999", row(other).getString("phone"));
        assertEquals("1", row(other).get("attention"));

        runner.execute("node 2");
        assertEquals(List.of(other), rowIds());
        assertTrue(runner.current().getVisibleStates().get("remattention"));
        runner.execute("select " + other);
        runner.execute("item remattention");
        assertTrue(rowIds().isEmpty());

        runner.execute("node 3");
        assertTrue(rowIds().contains(black) && !rowIds().contains(own));
        assertEquals("Wang", row(black).getString("fullname"));
        assertTrue(runner.current().getVisibleStates().get("tblclose"));
    }

    @Test
    void listIsRefusedWithoutViewRight() {
        runner.execute("user 43");
        runner.execute("deny 47150e89000000ac");
        runner.execute("open tstpm_stdrsm list");
        assertTrue(lastLog().contains("cancelled"));
    }

    @Test
    void reserveAfterPromptThenRemove() {
        long own = candidate("Zhao", "1", 41);
        long other = candidate("Qian", "1", 42);
        long pool = data("data tstpm_talentpoolmgt number=1020" + own + " name=Engineers longnumber=1020!" + own + " pooltype=A");
        data("data tstpm_reservere stdrsm=" + own + " talentpool=1010");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("select " + own + " " + other);
        runner.execute("item savetalent");
        assertEquals("tstpm_operationresult", runner.current().getEntityId());
        assertEquals("Qian：您没有“储备到人才库”的权限。" + System.lineSeparator(), runner.current().getModel().getValue("content"));
        runner.execute("click btn_determine");
        assertEquals("tstpm_talenttreelistf7", runner.current().getFormShowParameter().getFormId());
        runner.execute("select " + pool);
        runner.execute("close");
        assertEquals("success: 储备成功。", lastLog().substring(lastLog().indexOf(' ') + 1));
        runner.execute("node " + pool);
        assertEquals(List.of(own), rowIds());
        assertEquals(1, row(own).getInt("talentpoolnum"));

        runner.execute("select " + own);
        runner.execute("item removetalent");
        runner.execute("select " + pool);
        runner.execute("close");
        assertTrue(rowIds().isEmpty());
        runner.execute("node 1010");
        assertTrue(rowIds().contains(own));
    }
}
