/*
 * Tests for the talent-pool home cards. Each test drives a form through text commands on the
 * inherited runner: it seeds records with data(...), whose returned id goes into later commands,
 * opens a form, sets fields or clicks controls, and reads the result back from control
 * descriptions, entry rows or the shared BaseView.LOG. An assertion on lastLog only holds right
 * after the command that wrote the entry. Several tests read a count first and then compare
 * deltas, because the store also keeps rows from other tests. Tests that switch user put user 1
 * back in a finally block.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.base.BaseView;

/** TP34-TP46: the talent-pool home page and its cards, run through the runner. */
class TalentPoolHomeJobsTest extends RunnerSession {

    /**
     * Gives the text rendering of a control on the current view; charts and list boxes are checked
     * by prefix, suffix or regex on this text.
     */
    private String shown(String key) {
        return runner.current().getControl(key).describe();
    }

    /**
     * Gives the newest entry of the shared log, where errors, messages and client calls end up.
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    /**
     * Gives the rows of the named entry on the current form's data entity, in the order they are
     * shown.
     */
    private DynamicObjectCollection rows(String entry) {
        return runner.current().getModel().getDataEntity().getDynamicObjectCollection(entry);
    }

    /**
     * Seeds one application: a delivery with an apply time, a method and, unless channel is null,
     * a channel, plus a tstpm_srrsm row that ties it to the resume. A null channel leaves
     * recruchnlnm unset, and the channel chart groups such deliveries as 未知. Returns the delivery
     * id.
     */
    private long delivered(long stdRsm, String applyTime, String channel, long method) {
        long delivery = data("data tstpm_srrdelivery applytime=\"" + applyTime + "\" appmthd=" + method
            + (channel == null ? "" : " recruchnlnm=" + channel));
        data("data tstpm_srrsm stdrsm=" + stdRsm + " delivery=" + delivery);
        return delivery;
    }

    @Test
    void channelChartCountsFirstDeliveriesByMethodAndDates() {
        // Pool A holds the resumes the chart should count. The type-B pool of creator 424242 is
        // private to another user and is never shared with user 1.
        long org = data("data bos_org name=ChartOrg");
        long pool = data("data tstpm_talentpoolmgt name=ChartPool pooltype=A org=" + org);
        long foreignPool = data("data tstpm_talentpoolmgt name=ForeignPrivate pooltype=B creator=424242");
        long online = data("data tsrbd_appmthd name=ChartOnline");
        long referral = data("data tsrbd_appmthd name=ChartReferral");
        String site = String.valueOf(data("data tsrbd_recruchnlnm name=ChartSite enable=true issyspreset=true"));
        long first = data("data tstpm_stdrsm name=First datastatus=1");
        long second = data("data tstpm_stdrsm name=Second datastatus=1");
        // datastatus -2 marks a resume the chart must skip even though it sits in the visible
        // pool.
        long deleted = data("data tstpm_stdrsm name=Deleted datastatus=-2");
        long foreign = data("data tstpm_stdrsm name=Foreign datastatus=1");
        for (long rsm : new long[] {first, second, deleted}) {
            data("data tstpm_reservere stdrsm=" + rsm + " talentpool=" + pool);
        }
        data("data tstpm_reservere stdrsm=" + foreign + " talentpool=" + foreignPool);
        // Runs as user 1 and gives it a name row, then shares a second private pool of 424242 with
        // it. The Shared resume therefore counts, while Foreign's pool stays hidden.
        runner.execute("user 1");
        runner.execute("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (1, 'Me')");
        long sharedPool = data("data tstpm_talentpoolmgt name=SharedPrivate pooltype=B creator=424242");
        data("data tstpm_talentpoolshar talentpool=" + sharedPool + " user=1");
        long shared = data("data tstpm_stdrsm name=Shared datastatus=1");
        data("data tstpm_reservere stdrsm=" + shared + " talentpool=" + sharedPool);
        // Only each resume's first delivery counts: First's referral delivery one day later is a
        // second application and stays out of every chart below.
        delivered(shared, "2001-04-01 10:00:00", site, online);
        delivered(first, "2001-03-01 10:00:00", site, online);
        delivered(first, "2001-03-02 10:00:00", site, referral);
        delivered(second, "2001-06-01 10:00:00", null, referral);
        delivered(deleted, "2001-03-01 10:00:00", site, online);
        delivered(foreign, "2001-03-01 10:00:00", site, online);

        runner.execute("open tstpm_channelsourcecard form");
        assertTrue(shown("listboxap").startsWith("items [btn_all=全部, "));
        assertTrue(shown("listboxap").contains("btn_" + online + "=ChartOnline, btn_" + referral + "=ChartReferral"));
        assertTrue(shown("daterangefield").startsWith("max date "));
        runner.execute("set dtstartdate \"2001-01-01\"");
        runner.execute("set dtenddate \"2001-12-31\"");
        // Bars traced from the seeds: ChartSite gets Shared and First, so 2; 未知 gets Second, whose
        // delivery has no channel, so 1; Deleted is dropped for its status and Foreign because its
        // pool is not visible.
        assertTrue(shown("histogramchartap").endsWith("x axis category [ChartSite, 未知]\ny axis value\nseries 候选人数 [2, 1]"));

        // Filtering to referral leaves only Second, because First's referral delivery was not its
        // first.
        runner.execute("listbox listboxap btn_" + referral);
        assertTrue(shown("histogramchartap").endsWith("category [未知]\ny axis value\nseries 候选人数 [1]"));
        String drawn = shown("histogramchartap");
        // Picking the same button again keeps the filter and redraws the same chart instead of
        // clearing it.
        runner.execute("listbox listboxap btn_" + referral);
        assertEquals(drawn, shown("histogramchartap"));

        // Clearing the end date logs the empty-value error and leaves the last drawn chart in
        // place.
        runner.execute("set dtenddate");
        assertTrue(lastLog().endsWith("error: 值不能为空"));
        assertEquals(drawn, shown("histogramchartap"));

        // A range with no deliveries still draws the channel categories, each with zero, so the
        // regex accepts any number of zeros.
        runner.execute("set dtstartdate \"2001-07-01\"");
        runner.execute("set dtenddate \"2001-07-02\"");
        assertTrue(shown("histogramchartap").matches("(?s).*series 候选人数 \\[0(, 0)*\\]"));
        assertTrue(shown("histogramchartap").contains("ChartSite"));
    }

    @Test
    void dataOverviewCountsResumesIntentionsAndMerged() {
        // Baseline counts are read before seeding, because the store already holds resumes from
        // other tests; only the deltas are asserted.
        runner.execute("open tstpm_dataoverview form");
        int total = Integer.parseInt(shown("resumetotalcount"));
        int intention = Integer.parseInt(shown("jobintention"));
        int repeated = Integer.parseInt(shown("repeatedresume"));
        long main = data("data tstpm_stdrsm name=Main datastatus=1");
        data("data tstpm_stdrsm name=Copy datastatus=1 mid=" + main);
        // Gone has datastatus -2 and points at Main through mid, like Copy.
        data("data tstpm_stdrsm name=Gone datastatus=-2 mid=" + main);
        // Both intention records belong to the same resume, so an intention delta of one shows
        // that resumes are counted, not records.
        data("data tstpm_tracerecord stdrsm=" + main + " jobintention=true");
        data("data tstpm_tracerecord stdrsm=" + main + " jobintention=true");

        runner.execute("open tstpm_dataoverview form");
        assertTrue(lastLog().contains("client callback " + DataOverviewPlugin.class.getName()));
        // Total rises by two, for Main and Copy; Gone, with status -2, is left out.
        assertEquals("" + (total + 2), shown("resumetotalcount"));
        assertEquals("" + (intention + 1), shown("jobintention"));
        assertEquals("" + (repeated + 1), shown("repeatedresume"));
    }

    @Test
    void dataOverviewLeavesHistoryVersionsOut() {
        long edited = data("data tstpm_stdrsm name=Edited datastatus=1");
        runner.execute("open tstpm_dataoverview form");
        String total = shown("resumetotalcount");
        // Saving the self-evaluation on the candidate detail writes a history copy into
        // T_TSTPM_STDRSM_A. The next line confirms that row before the total is compared.
        run("open tstpm_candidate_detail form id=" + edited, "page tstpm_stdrsm_detail", "item selfevlutedit", "set selfevaluation diligent",
            "item selfevlutsave");
        assertTrue(run("sql SELECT COUNT(*) FROM T_TSTPM_STDRSM_A WHERE FBOID = " + edited).trim().endsWith("1"));
        runner.execute("open tstpm_dataoverview form");
        // The history row exists yet the total is unchanged, so history versions are not counted
        // as resumes.
        assertEquals(total, shown("resumetotalcount"));
    }

    @Test
    void mailboxesShowResumesCollectedInThePeriodAndOpenTheirConfiguration() {
        long hr = data("data tsrbd_mailinfo mailaddress=\"hr@home.test\" source=HomeA status=1");
        long jobs = data("data tsrbd_mailinfo mailaddress=\"jobs@home.test\" source=HomeB status=2");
        // Today at one second past midnight, so both hr resumes fall inside the default period
        // whatever time the test runs. jobs has only an old resume and is expected to be absent.
        String recent = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00:01";
        data("data tstpm_srrsm mailinfo=" + hr + " createtime=\"" + recent + "\"");
        data("data tstpm_srrsm mailinfo=" + hr + " createtime=\"" + recent + "\"");
        data("data tstpm_srrsm mailinfo=" + jobs + " createtime=\"2000-01-01 10:00:00\"");

        runner.execute("open tstpm_emailcollectresume form");
        DynamicObject hrRow = rows("emailresumeentity").stream().filter(r -> r.getLong("mailid") == hr).findFirst().get();
        // The row joins address, source, the number of resumes in the period and the status text;
        // status 1 is shown as 正常.
        assertEquals("hr@home.test HomeA 2 正常", hrRow.getString("mailaddress") + " " + hrRow.getString("source") + " "
            + hrRow.get("resumecount") + " " + hrRow.get("mailstatus"));
        assertTrue(rows("emailresumeentity").stream().noneMatch(r -> r.getLong("mailid") == jobs));
        assertEquals("page 1", shown("emailresumeentity"));

        // Selecting today and then an empty value must leave the row count unchanged, so an empty
        // selection does not reset the list.
        runner.execute("set dataselect today");
        int today = rows("emailresumeentity").size();
        runner.execute("set dataselect \"\"");
        assertEquals(today, rows("emailresumeentity").size());

        // The hyperlink needs a row index, so it is found by locating hr's row rather than
        // assuming a position.
        runner.execute("hyperlink emailresumeentity mailaddress " + rows("emailresumeentity").indexOf(
            rows("emailresumeentity").stream().filter(r -> r.getLong("mailid") == hr).findFirst().get()));
        // The link opens the mailbox configuration record itself, filled with that address.
        assertEquals("tsrbd_mailinfo", runner.current().getEntityId());
        assertEquals("hr@home.test", runner.current().getModel().getValue("mailaddress"));
    }

    @Test
    void positionsAreListedAndSearched() {
        long city = data("data bd_city name=Harbin");
        long addr = data("data tsrbd_workaddr name=HRB city=" + city);
        long user = data("data bos_user name=Principal");
        // Status C should show as 已暂停 and X, checked below, as empty text. The row also shows the
        // city name, the principal's name and only the date part of createtime.
        data("data tsrbd_position number=HOME-1 name=\"Home Analyst\" workaddr=" + addr + " recruitnum=2 positionstatus=C posprin="
            + user + " creator=" + user + " createtime=\"2026-05-04 10:00:00\"");
        data("data tsrbd_position number=HOME-2 name=\"Home Tester\" positionstatus=X createtime=\"2026-05-05 10:00:00\"");

        runner.execute("open tstpm_positionlist form");
        // The search matches by name here and by number below; a search with no hit empties the
        // entry.
        runner.execute("search searchap Home Analyst");
        assertEquals(1, rows("entryentity").size());
        DynamicObject row = rows("entryentity").get(0);
        assertEquals("HOME-1 已暂停 Harbin Principal 2026-05-04 2", row.getString("number") + " " + row.getString("positionstatus")
            + " " + row.getString("workaddr") + " " + row.getString("posprin") + " " + row.getString("createtime") + " " + row.get("recruitnum"));
        runner.execute("search searchap HOME-2");
        assertEquals("", rows("entryentity").get(0).getString("positionstatus"));
        runner.execute("search searchap no such position");
        assertTrue(rows("entryentity").isEmpty());
    }

    @Test
    void quickJumpSearchesResumesAndOpensTheUpload() {
        runner.execute("open tstpm_quickjumpcard form");
        // Combo value 0 plus a search text opens the resume list and passes both values on as
        // custom parameters.
        runner.execute("set combofield 0");
        runner.execute("search searchap Zhang");
        assertEquals("tstpm_stdrsm", runner.current().getEntityId());
        assertEquals("Zhang", runner.current().getFormShowParameter().getCustomParam("searchtext"));
        assertEquals("0", runner.current().getFormShowParameter().getCustomParam("combofield"));

        // Returns to the card page before clicking the upload panel, which opens the add-candidate
        // form with caption 上传简历 and source tstpm_talentpoolmgt.
        runner.execute("page tstpm_quickjumpcard");
        runner.execute("click flexpanelap11");
        assertEquals("tstpm_addcandidate", runner.current().getEntityId());
        assertEquals("上传简历", runner.current().getFormShowParameter().getCaption());
        assertEquals("tstpm_talentpoolmgt", runner.current().getFormShowParameter().getCustomParam("openFormSource"));
    }

    @Test
    void trackingSummaryBarsCountTrackedIntendedAndDelivered() {
        runner.execute("open tstpm_trackrecsum form");
        // Categories run from successful deliveries to the tracked total, and counts reads the
        // series values in that same order.
        assertTrue(shown("barchartap").contains("y axis category [成功投递人数, 有求职意向人数, 跟踪总人数]"));
        runner.execute("set dataselect past_year");
        // The baseline under past_year is read before any seeding, so the deltas below come only
        // from this test's records.
        int[] before = counts(shown("barchartap"));
        // Forty days back lies inside both the past year and the past half year.
        String recent = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 86400000L * 40));
        long tracked = data("data tstpm_stdrsm name=Tracked datastatus=1");
        // Tracked gets an old record carrying the intention flag and a recent one without it;
        // TrackedLongAgo has only an old record.
        data("data tstpm_tracerecord stdrsm=" + tracked + " tracktime=\"2000-01-01 10:00:00\" jobintention=true");
        data("data tstpm_tracerecord stdrsm=" + tracked + " tracktime=\"" + recent + "\"");
        delivered(tracked, recent, null, data("data tsrbd_appmthd name=SumMethod"));
        long old = data("data tstpm_stdrsm name=TrackedLongAgo datastatus=1");
        data("data tstpm_tracerecord stdrsm=" + old + " tracktime=\"2000-01-01 10:00:00\" jobintention=true");

        // Going through another value and back makes the chart reload with the records seeded
        // above.
        runner.execute("set dataselect past_half_year");
        runner.execute("set dataselect past_year");
        int[] after = counts(shown("barchartap"));
        // Each bar rises by exactly one, although two resumes were seeded; only Tracked has a
        // record and a delivery inside the period.
        assertEquals(before[0] + 1, after[0]);
        assertEquals(before[1] + 1, after[1]);
        assertEquals(before[2] + 1, after[2]);
    }

    /**
     * Reads the numbers between the last '[' and the last ']' of the chart text, so "series 候选人数
     * [3, 5, 9]" gives {3, 5, 9}. Fewer than three values makes it throw.
     */
    private static int[] counts(String chart) {
        String[] s = chart.substring(chart.lastIndexOf('[') + 1, chart.lastIndexOf(']')).split(", ");
        return new int[] {Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])};
    }

    @Test
    void homePageChecksTheTalentListMenuAndRefreshesOnItsTab() {
        // Runs as user 424243; the finally block puts user 1 back for the other tests.
        runner.execute("user 424243");
        try {
            runner.execute("open tstpm_homepage form");
            // The log size is taken before the menu clicks. With the right granted, clicking the
            // talent-list menu logs nothing, and neither does a click on another menu after the
            // right is denied.
            int logged = BaseView.LOG.size();
            runner.execute("menu navigationbar 1184702310979229696");
            runner.execute("deny 47150e89000000ac");
            runner.execute("menu navigationbar 42");
            assertEquals(logged, BaseView.LOG.size());
            // After the deny, the same menu logs the no-permission message.
            runner.execute("menu navigationbar 1184702310979229696");
            assertTrue(lastLog().endsWith("message: 无当前菜单权限。"));

            // Only the appmiantab tab triggers the grid container refresh; another tab adds
            // nothing to the log.
            runner.execute("tab _submaintab_ appmiantab");
            assertTrue(lastLog().endsWith("client: gridcontainerap.trigger[{}]"));
            logged = BaseView.LOG.size();
            runner.execute("tab _submaintab_ othertab");
            assertEquals(logged, BaseView.LOG.size());
        } finally {
            runner.execute("user 1");
        }
    }
}
