/*
 * Tests the trace-record collection page and the bill that adds a record. The collection's list
 * and statistics child pages register in the parent's page cache. A switch on the list adds
 * records of resumes merged into the main one, linked through mid. Records get a tracktime
 * relative to now, so the one-month and three-month windows hold whenever the test runs.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.tracerecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;

/** TP80-TP83: a resume's trace records, their counts and adding one, run through the runner. */
class TraceRecordJobsTest extends RunnerSession {

    /**
     * Subtracts days times 86400000 ms from now, so 7 gives a time one week back.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L * days));
    }

    /**
     * Joins the record contents in entry order and adds '*' to those whose mid flag is set, for
     * example "week,merged*,twomonths".
     */
    private String listed() {
        return runner.current().getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream()
            .map(r -> r.getString("content") + (r.getBoolean("mid") ? "*" : "")).collect(Collectors.joining(","));
    }

    private String label(String key) {
        return runner.current().getControl(key).describe();
    }

    @Test
    void collectionListsRecordsNewestFirstAndCountsThemWithMergedOnes() {
        long main = data("data tstpm_stdrsm name=TraceMain datastatus=1");
        long merged = data("data tstpm_stdrsm name=TraceMerged datastatus=1 mid=" + main);
        long other = data("data tstpm_stdrsm name=TraceOther datastatus=1");
        data("data tstpm_tracerecord stdrsm=" + main + " content=week tracktime=\"" + daysAgo(7) + "\"");
        data("data tstpm_tracerecord stdrsm=" + main + " content=twomonths tracktime=\"" + daysAgo(60) + "\"");
        data("data tstpm_tracerecord stdrsm=" + merged + " content=merged tracktime=\"" + daysAgo(20) + "\"");
        data("data tstpm_tracerecord stdrsm=" + other + " content=other tracktime=\"" + daysAgo(1) + "\"");

        // The list page stores its page id in the parent's cache under tracerecordlist, and the
        // switch starts at "0".
        runner.execute("open tstpm_tracecollection form id=" + main);
        String collection = runner.current().getPageId();
        runner.execute("page tstpm_tracerecordlist");
        assertEquals(runner.current().getPageId(), runner.current().getParentView().getPageCache().get("tracerecordlist"));
        assertEquals(collection, runner.current().getParentView().getPageId());
        assertEquals("0", runner.current().getParentView().getPageCache().get("switchbtn"));
        // Only Main's own records are listed, newest first; TraceOther's record never shows.
        assertEquals("week,twomonths", listed());
        runner.execute("page tstpm_tracestatistics");
        // onecount holds the week-old record, and threeCount adds the 60-day one.
        assertEquals("1", label("onecount"));
        assertEquals("2", label("threeCount"));

        runner.execute("page tstpm_tracerecordlist");
        // With the switch on, the merged record slots in by its time, 20 days back, and both
        // counts rise by one.
        runner.execute("set switchbtn true");
        assertEquals("week,merged*,twomonths", listed());
        runner.execute("page tstpm_tracestatistics");
        assertEquals("2", label("onecount"));
        assertEquals("3", label("threeCount"));

        runner.execute("page tstpm_tracerecordlist");
        runner.execute("set switchbtn false");
        assertEquals("week,twomonths", listed());

        // Without an id the collection still opens and logs nothing.
        int logged = BaseView.LOG.size();
        runner.execute("open tstpm_tracecollection form");
        assertEquals(logged, BaseView.LOG.size());
        assertEquals("tstpm_tracecollection", runner.current().getEntityId());
    }

    @Test
    void addingARecordTakesTheResumeAndTheTracker() {
        long user = data("data bos_user name=Tracker");
        long main = data("data tstpm_stdrsm name=AddMain datastatus=1");
        long copy = data("data tstpm_stdrsm name=AddCopy datastatus=1 mid=" + main);
        // The finally block puts user 1 back even if the open fails, and the tracker is read from
        // the record afterwards.
        runner.execute("user " + user);
        try {
            runner.execute("open tstpm_tracerecord bill id=\"" + copy + "\"");
        } finally {
            runner.execute("user 1");
        }
        DynamicObject record = runner.current().getModel().getDataEntity();
        // Opened for the merged copy, the record takes the copy as its resume, Main as mid and the
        // opening user as tracker.
        assertEquals(copy, record.getLong("stdrsm"));
        assertEquals(main, record.getLong("mid"));
        assertEquals(user, record.getLong("trackper"));
        runner.execute("set content \"called back\"");
        runner.execute("op save");
        assertEquals(Boolean.TRUE, runner.current().getReturnData());
        // Clears the captured output so that the query result is its last line.
        bytes.reset();
        runner.execute("sql SELECT COUNT(*) FROM T_TSTPM_TRACERECORD WHERE FSTDRSMID = " + copy + " AND FCONTENT = 'called back'");
        assertTrue(bytes.toString(StandardCharsets.UTF_8).trim().endsWith("\n1"));

        // A non-numeric id and a missing id both fail while the bill is opening.
        assertThrows(NumberFormatException.class, () -> runner.execute("open tstpm_tracerecord bill id=\"abc\""));
        assertThrows(NullPointerException.class, () -> runner.execute("open tstpm_tracerecord bill other=1"));
    }
}
