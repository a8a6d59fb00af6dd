/*
 * Drives the talent list form and the dialogs it opens through the runner inherited from
 * RunnerSession, then checks rows, visibility states, dialog parameters and the last logged
 * message. Each test relies on the presets (users 41 to 43, acting user 41, unclassified pool
 * 1010), seeds candidates or pools with data commands, and then issues text commands such as open,
 * node, select, item, click and close, whose effect shows up on runner.current(). The helpers read
 * the current view's bill rows, the first pool entry, or the tail of BaseView.LOG, so each one
 * works only while the expected view is on top. Several tests select a row in a picker and then
 * close it, after which the result appears in the log or in the list.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

/** TP1-TP33 and SR72: the talent list, its actions and the pages it opens, run through the runner. */
class TalentListJobsTest extends RunnerSession {

    /**
     * Creates a resume through the data command and returns its id. The phone embeds the name
     * length, so "Li" gives 13800002999, which the first test expects masked as 138XXXX2999. In
     * these tests status "1" is a live resume, "-1" is blacklisted (listed under node 3) and "-2"
     * is deleted (never listed). The creator sets ownership, so user 41 sees candidates created by
     * 42 masked or refused.
     */
    private long candidate(String name, String status, long creator) {
        return data("data tstpm_stdrsm fullname=" + name + " phone=1380000" + name.length() + "999 email=" + name
            + "@example.com datastatus=" + status + " tpsys=\" \" creator=" + creator);
    }

    /**
     * Returns primary keys in the order the rows are displayed, which the sort tests compare
     * exactly. The cast to ListView throws ClassCastException if a plain form is on top, so
     * callers must close dialogs first.
     */
    private List<Object> rowIds() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : ((ListView) runner.current()).getBillList().getRows()) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /**
     * Linear search by primary key that returns null when the row is absent. Callers chain getters
     * on the result, so it is only used for rows the test expects to be listed.
     */
    private DynamicObject row(Object id) {
        for (DynamicObject row : ((ListView) runner.current()).getBillList().getRows()) {
            if (id.equals(row.getPkValue())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reads talentpoolname from the first entryentity row of the current form and throws if that
     * collection is empty. The reserve tests use it to see which pool sorts first, for example
     * Second ahead of First once Second was reserved later.
     */
    private String firstPool() {
        return ((kd.bos.dataentity.entity.DynamicObjectCollection) runner.current().getModel().getValue("entryentity")).get(0).getString("talentpoolname");
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been logged. Entries carry a prefix up to
     * the first space, which is why one test cuts the text at indexOf(' ').
     */
    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    @BeforeEach
    void presets() {
        // MERGE with KEY (FID) lets this run before every test without duplicating users. 41 is
        // the acting recruiter, 42 owns the other people's data, and 43 is used only for the
        // denial test.
        runner.execute("sql MERGE INTO T_BOS_USER (FID, FNAME) KEY (FID) VALUES (41, 'Recruiter'), (42, 'Other'), (43, 'Denied')");
        runner.execute("user 41");
        // Root pool 1010 (parent 0) is the unclassified node that a candidate falls back to after
        // being removed from its pool.
        runner.execute("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNUMBER, FNAME, FPARENTID, FLONGNUMBER, FPOOLTYPE) KEY (FID)"
            + " VALUES (1010, '1010', 'Unclassified', 0, '1010', 'A')");
    }

    @Test
    void listShowsTreeNodesWithMaskedRows() {
        long own = candidate("Zhang", "1", 41);
        long other = candidate("Li", "1", 42);
        long black = candidate("Wang", "-1", 42);
        // An attention record by user 41 on the other recruiter's candidate is what sets that
        // row's attention flag to "1" and puts it under node 2.
        data("data tstpm_attention user=41 stdrsm=" + other + " objtype=1");
        runner.execute("open tstpm_stdrsm list");
        // The tree opens on node "1". In that node the own candidate is shown in full and the
        // other one is masked, while the blacklisted one is left out.
        assertEquals("1", ((ListView) runner.current()).getTreeModel().getCurrentNodeId());
        assertTrue(rowIds().contains(own) && rowIds().contains(other) && !rowIds().contains(black));
        assertEquals("Zhang", row(own).getString("fullname"));
        assertEquals("L*", row(other).getString("fullname"));
        assertEquals("138XXXX2999", row(other).getString("phone"));
        assertEquals("1", row(other).get("attention"));

        // Node 2 lists only the followed candidate. Removing the attention after selecting it
        // refreshes the node, which is then empty.
        runner.execute("node 2");
        assertEquals(List.of(other), rowIds());
        assertTrue(runner.current().getVisibleStates().get("remattention"));
        runner.execute("select " + other);
        runner.execute("item remattention");
        assertTrue(rowIds().isEmpty());

        // Node 3 lists the blacklisted resume unmasked and with the close button visible, and
        // leaves out the live one.
        runner.execute("node 3");
        assertTrue(rowIds().contains(black) && !rowIds().contains(own));
        assertEquals("Wang", row(black).getString("fullname"));
        assertTrue(runner.current().getVisibleStates().get("tblclose"));
    }

    @Test
    void blacklistViewHidesAllButItsColumns() {
        runner.execute("open tstpm_stdrsm list");
        runner.execute("node 3");
        // Pulls the bracketed list from the "hidden: [...]" line of the show output. Splitting on
        // ", " matches the way a List prints.
        java.util.regex.Matcher line = java.util.regex.Pattern.compile("hidden: \\[(.*)]").matcher(run("show"));
        assertTrue(line.find());
        List<String> hidden = List.of(line.group(1).split(", "));
        assertTrue(hidden.contains("fullname") && hidden.contains("number"));
        // These six columns must stay visible in the blacklist view, even though fullname and
        // number are hidden there.
        for (String column : new String[] {"phone", "email", "gender", "addsource", "blatime", "blareason"}) {
            assertFalse(hidden.contains(column), column);
        }
    }

    @Test
    void listLeavesHistoryVersionsAndDeletedResumesOut() {
        long live = candidate("Zhou", "1", 41);
        long deleted = candidate("Sun", "-2", 41);
        // Switches to the embedded resume detail page. Each edit-and-save of the self-evaluation
        // writes a version, so two saves leave two rows whose FBOID is the live id.
        run("open tstpm_candidate_detail form id=" + live, "page tstpm_stdrsm_detail");
        for (String text : new String[] {"diligent", "patient"}) {
            run("item selfevlutedit", "set selfevaluation " + text, "item selfevlutsave");
        }
        assertTrue(run("sql SELECT COUNT(*) FROM T_TSTPM_STDRSM_A WHERE FBOID = " + live).trim().endsWith("2"));
        runner.execute("open tstpm_stdrsm list");
        assertTrue(rowIds().contains(live) && !rowIds().contains(deleted));
        // No listed row may carry boid equal to the live id, so neither saved history version
        // shows up beside the current row.
        assertTrue(((ListView) runner.current()).getBillList().getRows().stream().noneMatch(r -> r.getLong("boid") == live));
    }

    @Test
    void listSortsByChangeOrBlacklistTimeAndMatchesPartOfAName() {
        long older = candidate("Mei", "1", 41);
        long newer = candidate("Meiling", "1", 41);
        long other = candidate("Hong", "1", 41);
        // Mei gets the earlier change time but the later blacklist time, and Meiling the reverse.
        // Each ordering therefore flips depending on which time the node sorts by.
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FMODIFYTIME = '2025-01-01', FBLATIME = '2025-03-01' WHERE FID = " + older);
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FMODIFYTIME = '2025-02-01', FBLATIME = '2025-01-01' WHERE FID = " + newer);
        runner.execute("open tstpm_stdrsm list");
        // "Mei" matches both Mei and Meiling but not Hong, which shows the filter matches part of
        // a name. retainAll drops leftover rows from other tests and keeps the display order.
        runner.execute("scheme fullname = Mei");
        List<Object> mine = rowIds();
        mine.retainAll(List.of(older, newer, other));
        // In the normal node the latest change comes first, so newer sorts ahead of older.
        assertEquals(List.of(newer, older), mine);

        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-1' WHERE FID IN (" + older + ", " + newer + ")");
        runner.execute("node 3");
        mine = rowIds();
        mine.retainAll(List.of(older, newer));
        // In the blacklist node the latest blacklist time comes first, so the order is reversed.
        assertEquals(List.of(older, newer), mine);
        // The reference is taken before the close button is clicked, because runner.current()
        // moves to another view once the list is closed.
        ListView list = runner.current();
        runner.execute("item tblclose");
        assertTrue(list.isClosed());
    }

    @Test
    void listIsRefusedWithoutViewRight() {
        runner.execute("user 43");
        // With this right denied, opening the list is cancelled and only a log line records it.
        runner.execute("deny 47150e89000000ac");
        runner.execute("open tstpm_stdrsm list");
        assertTrue(lastLog().contains("cancelled"));
    }

    @Test
    void reserveAfterPromptThenRemove() {
        long own = candidate("Zhao", "1", 41);
        long other = candidate("Qian", "1", 42);
        long org = data("data bos_org name=Org" + own);
        // Suffixing numbers with the candidate id keeps pools unique across tests, and "!"
        // separates levels in longnumber. This pool belongs to an organisation, while the next one
        // is type B and created by user 42.
        long pool = data("data tstpm_talentpoolmgt number=1020" + own + " name=Engineers longnumber=1020!" + own + " pooltype=A org=" + org);
        long theirs = data("data tstpm_talentpoolmgt number=1030" + own + " name=Theirs longnumber=1030!" + own + " pooltype=B creator=42");
        // The candidate starts in the unclassified pool 1010, so the test can watch it leave and
        // return.
        data("data tstpm_reservere stdrsm=" + own + " talentpool=1010");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("select " + own + " " + other);
        // Qian was created by user 42, so the operation-result prompt lists her line as lacking
        // the reserve right before the pool picker appears.
        runner.execute("item savetalent");
        assertEquals("tstpm_operationresult", runner.current().getEntityId());
        assertEquals("Qian：您没有“储备到人才库”的权限。" + System.lineSeparator(), runner.current().getModel().getValue("content"));
        runner.execute("click btn_determine");
        assertEquals("tstpm_talenttreelistf7", runner.current().getFormShowParameter().getFormId());
        // The picker offers the organisation pool but not the type B pool created by the other
        // user.
        assertTrue(rowIds().contains(pool) && !rowIds().contains(theirs));
        runner.execute("select " + pool);
        runner.execute("close");
        assertEquals("success: 储备成功。", lastLog().substring(lastLog().indexOf(' ') + 1));
        runner.execute("node " + pool);
        assertEquals(List.of(own), rowIds());
        // The count is 1 even though the candidate was first put in 1010, so reserving into a real
        // pool does not add to the unclassified entry.
        assertEquals(1, row(own).getInt("talentpoolnum"));

        runner.execute("select " + own);
        runner.execute("item removetalent");
        runner.execute("select " + pool);
        runner.execute("close");
        assertTrue(rowIds().isEmpty());
        // Removing the candidate from its only real pool puts it back under the unclassified node.
        runner.execute("node 1010");
        assertTrue(rowIds().contains(own));
    }

    @Test
    void poolPickerShowsTheSecurityLevelColumnThirdFromTheEnd() {
        long own = candidate("Lu", "1", 41);
        data("data tstpm_seclevel name=Picker number=SP codelevel=P index=1 enable=true");
        try {
            runner.execute("open tstpm_stdrsm list");
            runner.execute("select " + own);
            runner.execute("item savetalent");
            // The regex requires seclevel.codelevel followed by exactly three more word-named
            // columns before the closing bracket.
            assertTrue(run("show").matches("(?s).*columns: \\[[^]]*, seclevel\\.codelevel(, \\w+){3}].*"));
        } finally {
            // Disabling every security level in finally keeps this column out of the pickers in
            // later tests, even when the assertion fails.
            runner.execute("sql UPDATE T_TSTPM_SECLEVEL SET FENABLE = '0'");
        }
    }

    @Test
    void poolPickerNodeListsItsOwnPools() {
        long own = candidate("Xu", "1", 41);
        long org = data("data bos_org name=Org" + own);
        // Builds the tree 1020, then Eng, then Backend, then Java, with Design as a sibling of
        // Eng.
        runner.execute("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNUMBER, FNAME, FPARENTID, FLEVEL, FLONGNUMBER, FPOOLTYPE) KEY (FID)"
            + " VALUES (1020, '1020', 'Public', 0, 1, '1020', 'A')");
        long eng = data("data tstpm_talentpoolmgt number=E" + own + " name=Eng parent=1020 level=2 longnumber=1020!E" + own + " pooltype=A org=" + org);
        long sibling = data("data tstpm_talentpoolmgt number=D" + own + " name=Design parent=1020 level=2 longnumber=1020!D" + own + " pooltype=A org=" + org);
        long sub = data("data tstpm_talentpoolmgt number=B" + own + " name=Backend parent=" + eng + " level=3 longnumber=1020!E" + own + "!B pooltype=A org=" + org);
        long deep = data("data tstpm_talentpoolmgt number=J" + own + " name=Java parent=" + sub + " level=4 longnumber=1020!E" + own + "!B!J pooltype=A org=" + org);
        runner.execute("open tstpm_stdrsm list");
        runner.execute("select " + own);
        runner.execute("item savetalent");
        runner.execute("node " + eng);
        // Without the flag, a node lists itself and its direct children only, so Java (two levels
        // down) is missing.
        assertEquals(List.of(eng, sub), rowIds());
        runner.execute("set iscontainlower1 true");
        // With iscontainlower1 set, every level below Eng is included, but its sibling still is
        // not.
        assertTrue(rowIds().containsAll(List.of(eng, sub, deep)) && !rowIds().contains(sibling));
    }

    @Test
    void poolPickerShowsTheSharersInTheirColumnOnly() {
        long own = candidate("Shar", "1", 41);
        long pool = data("data tstpm_talentpoolmgt number=V" + own + " name=Kept" + own + " longnumber=1030!" + own + " pooltype=B creator=41");
        data("data tstpm_talentpoolshar talentpool=" + pool + " user=42");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("select " + own);
        runner.execute("item savetalent");
        assertTrue(rowIds().contains(pool));
        // A share record for user 42 shows that user's name only in the sharer column of the
        // picker output.
        assertTrue(run("show").contains("shown {sharer=Other;}"));
    }

    @Test
    void searchHomeOpensTheListOnTheChosenField() {
        long own = candidate("Sunqi", "1", 41);
        candidate("Zhou", "1", 41);
        runner.execute("open ctmctlsearchhome form");
        // combofield "0" selects the name field, so the list opens filtered to Sunqi alone.
        runner.execute("event ctmctlsearchhome searchBox {\"combofield\": \"0\", \"searchtext\": \"Sunqi\"}");
        assertEquals(List.of(own), rowIds());
        runner.execute("open ctmctlsearchhome form");
        // A non-numeric combofield fails while being parsed as a number.
        assertThrows(NumberFormatException.class,
            () -> runner.execute("event ctmctlsearchhome searchBox {\"combofield\": \"name\", \"searchtext\": \"Sun\"}"));
    }

    @Test
    void labelColumnListsCandidateLabelsAndFindsTheirCarriers() {
        long label = data("data tsrbd_label number=TL name=Tagged tagobjtype=1");
        long other = data("data tsrbd_label number=TO name=Elsewhere tagobjtype=9");
        long own = data("data tstpm_stdrsm fullname=Lab datastatus=1 tpsys=\" \" creator=41 lableinfo=" + label);
        candidate("Unlabelled", "1", 41);
        runner.execute("open tstpm_stdrsm list");
        // The F7 filter on the label column offers labels of object type 1 only, so the type 9
        // label is absent.
        runner.execute("filterf7 lableinfo.name");
        assertTrue(rowIds().contains(label) && !rowIds().contains(other));
        runner.execute("close");
        runner.execute("filter lableinfo.name Tagged");
        assertEquals(List.of(own), rowIds());
    }

    /**
     * The other recruiter's candidate is refused on the name link, while the own candidate opens
     * the detail page both from the link and from a double click.
     */
    @Test
    void rowLinksOpenTheCandidatePages() {
        long own = candidate("Wu", "1", 41);
        long other = candidate("Zheng", "1", 42);
        long pool = data("data tstpm_talentpoolmgt number=L" + own + " name=Designers longnumber=L" + own + " pooltype=A");
        data("data tstpm_reservere stdrsm=" + own + " talentpool=" + pool + " reserveper=41");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("hyperlink fullname " + other);
        assertTrue(lastLog().endsWith("error: 您没有该候选人的查看权限。"));
        runner.execute("hyperlink fullname " + own);
        assertEquals("tstpm_candidate_detail", runner.current().getEntityId());
        runner.execute("close");
        runner.execute("dblclick " + own);
        assertEquals("tstpm_candidate_detail", runner.current().getEntityId());
        runner.execute("close");
        runner.execute("hyperlink talentpoolnum " + own);
        // The pool count link opens the reserve list, captioned with the name plus a suffix and
        // showing Designers first.
        assertEquals("Wu-储备人才库", runner.current().getFormShowParameter().getCaption());
        assertEquals("Designers", firstPool());
        runner.execute("close");
        runner.execute("hyperlink positionnum " + own);
        // The position count link shows the apply-record list inside flexpanelap, passing the
        // candidate id and tstpm_talentpositionlist as parent.
        assertTrue(lastLog().endsWith("show form tstpm_applyrecord_list (InContainer in flexpanelap) params {id=" + own
            + ", parent=tstpm_talentpositionlist}"));
        runner.execute("close");
        runner.execute("hyperlink susphoto " + own);
        assertEquals("tstpm_suspected", runner.current().getEntityId());
        runner.execute("close");
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FSOURCEVID = " + (own * 10) + " WHERE FID = " + own);
        runner.execute("hyperlink porphoto " + own);
        assertEquals("tsrbd_rsmportrait", runner.current().getEntityId());
        // The portrait link passes FSOURCEVID (own * 10), not the row id, as the id parameter.
        assertEquals(own * 10, runner.current().getFormShowParameter().getCustomParam("id"));
    }

    @Test
    void recommendToPositionsOncePerPosition() {
        long own = candidate("Feng", "1", 41);
        long position = data("data tssrm_position_add number=P" + own + " name=Designer positionstatus=A");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("item selectposition");
        // Without a selection the recommend action only logs a tip.
        assertTrue(lastLog().endsWith("tip: 请选择要执行的数据。"));
        // The first recommendation of the candidate to the position succeeds and the identical
        // second one fails, so positionnum stays 1.
        for (String expected : new String[] {"success: 推荐1条，成功1条，失败0条。", "error: 推荐1条，成功0条，失败1条。"}) {
            runner.execute("select " + own);
            runner.execute("item selectposition");
            runner.execute("select " + position);
            runner.execute("close");
            assertTrue(lastLog().endsWith(expected));
        }
        assertEquals(1, row(own).getInt("positionnum"));
    }

    @Test
    void messagesOpenTheirSceneForPermittedCandidates() {
        long own = candidate("Chen", "1", 41);
        long other = candidate("Chu", "1", 42);
        runner.execute("open tstpm_stdrsm list");
        runner.execute("select " + own);
        runner.execute("item btn_invite");
        assertEquals("INVITE_UPDATE_RESUME", runner.current().getFormShowParameter().getCustomParam("cfgMsgScene"));
        runner.execute("close");
        runner.execute("item btn_invitedelivery");
        assertEquals("INVITE_DELIVERY_RESUME", runner.current().getFormShowParameter().getCustomParam("cfgMsgScene"));
        // A candidate created while the dialog is open appears after closing it, which shows the
        // list refreshes on close.
        long late = candidate("Cheng", "1", 41);
        runner.execute("close");
        assertTrue(rowIds().contains(late));
        runner.execute("select " + own + " " + other);
        runner.execute("item btn_share");
        runner.execute("click btn_determine");
        // Of the two selected candidates, only the permitted one reaches the share form's
        // stdRsmIdList, after the prompt is confirmed.
        assertEquals(List.of(own), runner.current().getFormShowParameter().getCustomParam("stdRsmIdList"));
        runner.execute("close");
        runner.execute("select " + other);
        runner.execute("item btn_sendntfc");
        assertTrue(lastLog().contains("Chu：您没有“发通知”的权限。"));
    }

    @Test
    void labelDialogsOpenWithTheResumesUnlessBlacklisted() {
        long first = candidate("Tagged", "1", 41);
        long second = candidate("Tags", "1", 41);
        // Source vids set to ten times the row id reveal which id the label dialogs receive.
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FSOURCEVID = FID * 10 WHERE FID IN (" + first + ", " + second + ")");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("item removetag");
        assertTrue(lastLog().endsWith("tip: 请选择要执行的数据。"));
        runner.execute("select " + first + " " + second);
        for (String item : new String[] {"addlable", "removetag"}) {
            runner.execute("item " + item);
            assertEquals(item.equals("addlable") ? "tsrbd_addtag" : "tsrbd_removetag", runner.current().getEntityId());
            // Both dialogs get the selected resumes' source vids in selection order, not their row
            // ids.
            assertEquals(List.of(first * 10, second * 10), runner.current().getFormShowParameter().getCustomParam("id"));
            runner.execute("close");
        }
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-1' WHERE FID = " + second);
        // Once one selected resume is blacklisted, both label actions log a data-changed error
        // instead of opening.
        for (String item : new String[] {"addlable", "removetag"}) {
            assertTrue(run("item " + item).endsWith("error: 数据已发生变化，请刷新后重试。"));
        }
    }

    @Test
    void reserveListRemovesAndTransfers() {
        long own = candidate("Yang", "1", 41);
        long first = data("data tstpm_talentpoolmgt number=R" + own + " name=First longnumber=R" + own + " pooltype=A");
        long second = data("data tstpm_talentpoolmgt number=S" + own + " name=Second longnumber=S" + own + " pooltype=A");
        long target = data("data tstpm_talentpoolmgt number=T" + own + " name=Target longnumber=T" + own + " pooltype=A");
        // Second has the later reservation time, so it lists first.
        data("data tstpm_reservere stdrsm=" + own + " talentpool=" + first + " reservetime=2024-01-01");
        data("data tstpm_reservere stdrsm=" + own + " talentpool=" + second + " reservetime=2024-02-01");
        runner.execute("open tstpm_candidate_detail form id=" + own);
        runner.execute("open tstpm_reserverelist form id=" + own + " datastatus=\"1\" parent=tstpm_candidate_detail");
        assertEquals("Second", firstPool());
        // Removing drops the first entry (Second), leaving First on top.
        runner.execute("op remove");
        assertTrue(lastLog().endsWith("success: 移除成功。"));
        assertEquals("First", firstPool());
        runner.execute("op transfer");
        runner.execute("select " + target);
        runner.execute("close");
        // The success line may not be the last entry, so any matching log line is accepted.
        assertTrue(lastLog().endsWith("success: 转库成功。") || BaseView.LOG.stream().anyMatch(l -> l.endsWith("转库成功。")));
        assertEquals("Target", firstPool());
        // After the resume is blacklisted, removal is refused with a status-changed error.
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FDATASTATUS = '-1' WHERE FID = " + own);
        runner.execute("op remove");
        assertTrue(BaseView.LOG.stream().anyMatch(l -> l.endsWith("error: 简历状态已变更，请重新打开。")));
    }

    @Test
    void promptShowsTheMessageLinesAndItsButtons() {
        runner.execute("open tstpm_operationresult form title=\"Done\" errorMsg=\"head>one<br/>two<br/>tail\" messageBoxOptions=\"OK\"");
        // From "head>one<br/>two<br/>tail" the content keeps only one and two on separate lines.
        // The part before ">" and the last segment are not shown.
        assertEquals("one" + System.lineSeparator() + "two", runner.current().getModel().getValue("content"));
        // With messageBoxOptions OK and no hasMore, both the more button and flexpanelap7 are
        // hidden.
        assertFalse(runner.current().getVisibleStates().get("btnmore"));
        assertFalse(runner.current().getVisibleStates().get("flexpanelap7"));
        for (String button : new String[] {"btnmore", "btn_determine"}) {
            runner.execute("open tstpm_operationresult form title=\"More\" errorMsg=\"a>b\" hasMore=true");
            // The prompt is held before the click because the click replaces runner.current().
            BaseView prompt = runner.current();
            runner.execute("click " + button);
            // Either button returns a map from its own key to itself.
            assertEquals(java.util.Map.of(button, button), prompt.getReturnData());
        }
    }

    @Test
    void cardShowsHighestEducationAndLatestWork() {
        long own = candidate("Card", "1", 41);
        runner.execute("sql UPDATE T_TSTPM_STDRSM_A SET FSOURCEVID = FID, FPHOTO = 'p/card.png' WHERE FID = " + own);
        long school = data("data tsrbd_school name=Fudan");
        data("data tstpm_stdeduexp stdrsm=" + own + " schoolname=" + school + " specialtyname=Law ishighestedu=true");
        // Two work experiences, where Acme is the later one and is shown as the first company
        // together with its span and a duration of two years three months.
        data("data tstpm_stdworkexp stdrsm=" + own + " companyname=Acme startdate=2019-03-01 endingdate=2021-06-30");
        data("data tstpm_stdworkexp stdrsm=" + own + " companyname=Old startdate=2017-01-01 endingdate=2017-06-30");
        runner.execute("open tstpm_stdrsm list");
        runner.execute("open tstpm_talentlistdetail form pkId=\"" + own + "\" parent=tstpm_stdrsm");
        assertEquals("Fudan", ((kd.bos.form.control.Label) runner.current().getControl("schoolname")).getText());
        assertEquals("Acme", ((kd.bos.form.control.Label) runner.current().getControl("companyfirstname")).getText());
        assertEquals("2019-03-01~2021-06-30", ((kd.bos.form.control.Label) runner.current().getControl("companyfirsttime")).getText());
        assertEquals("(2年3个月)", ((kd.bos.form.control.Label) runner.current().getControl("companyfirstcount")).getText());
        assertEquals("Old", ((kd.bos.form.control.Label) runner.current().getControl("companysecondname")).getText());

        // The card is kept so that refreshing the parent list can be shown to reload it as well.
        BaseView card = runner.current();
        runner.execute("sql UPDATE T_TSTPM_STDWORKEXP SET FCOMPANYNAME = 'Beta' WHERE FCOMPANYNAME = 'Acme' AND FSTDRSMID = " + own);
        long late = candidate("Latecard", "1", 41);
        runner.execute("page tstpm_stdrsm");
        // The refresh on the list page picks up both the renamed company on the card and the newly
        // added candidate.
        runner.execute("item tblrefresh");
        assertEquals("Beta", ((kd.bos.form.control.Label) card.getControl("companyfirstname")).getText());
        assertTrue(rowIds().contains(late));
    }

    @Test
    void treeSearchFocusesTheMatchingPool() {
        long own = candidate("Tree", "1", 41);
        long pool = data("data tstpm_talentpoolmgt number=Q" + own + " name=Quantum" + own + " longnumber=Q" + own + " pooltype=A");
        data("data tstpm_reservere stdrsm=" + own + " talentpool=" + pool);
        runner.execute("open tstpm_stdrsm list");
        // Searching the tree by pool name moves the current node to that pool and lists its
        // reserved candidate.
        runner.execute("search searchap Quantum" + own);
        assertEquals(String.valueOf(pool), ((ListView) runner.current()).getTreeModel().getCurrentNodeId());
        assertEquals(List.of(own), rowIds());
        // A search with no matching node leaves only a tip in the log.
        runner.execute("search searchap nothing-like-this");
        assertTrue(lastLog().endsWith("tip: 没有找到匹配的节点。"));
    }
}
