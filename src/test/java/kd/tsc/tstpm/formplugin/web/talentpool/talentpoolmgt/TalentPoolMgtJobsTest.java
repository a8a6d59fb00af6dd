/*
 * Tests of the talent-pool management page. The page is a container with a public tab (pool type
 * A, placed under root 1020) and a private tab (type B, under root 1030), each showing a tree
 * list, plus an editor form and a sharer area for private pools. Before each test, presets upserts
 * users 31 to 37, org 7 and the root pools, then runs as user 31. Pools are inserted with
 * pool(...) or through the editor and checked through tree nodes, list rows, stored records and
 * log lines. Several tests change rows behind an open page and only check the page after a refresh
 * or a later command.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;

/** TP47-TP52, TP54-TP79: public and private talent pools in their tree, and the sharers of a private pool. */
class TalentPoolMgtJobsTest extends RunnerSession {

    /**
     * Inserts a pool directly and takes its number from the last segment of longNumber, so
     * "1020!MF!MM" gives MM; a longNumber without '!' is used whole, because lastIndexOf returns
     * -1. Level and longNumber are stored as given, so callers keep them consistent with the
     * parent. Org is always 7.
     */
    private long pool(String name, long parent, int level, String longNumber, String type, long creator) {
        return data("data tstpm_talentpoolmgt number=" + longNumber.substring(longNumber.lastIndexOf('!') + 1) + " name=\"" + name
            + "\" parent=" + parent + " level=" + level + " longnumber=" + longNumber + " pooltype=" + type + " org=7 creator=" + creator);
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    /**
     * Finds a node up to 20 levels below the root of the current tree view; null means the node is
     * not in the loaded tree.
     */
    private TreeNode node(String id) {
        return ((TreeView) runner.current().getControl("treeview")).getRoot().getTreeNode(id, 20);
    }

    /**
     * Gives the primary keys of the current list's rows in display order; the current view must be
     * a ListView.
     */
    private List<Object> rowIds() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : ((ListView) runner.current()).getBillList().getRows()) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /**
     * Reads the pool from the store rather than the page, so it shows what was saved; it returns
     * null after a delete.
     */
    private DynamicObject stored(long id) {
        return kd.bos.orm.ORM.loadSingle(id, "tstpm_talentpoolmgt");
    }

    /**
     * Gives the usernames of the sharer entry on the current form, in row order.
     */
    private List<String> sharerNames() {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) runner.current().getModel().getValue("entryentity")) {
            names.add(row.getString("username"));
        }
        return names;
    }

    /**
     * Selects the pool, deletes it and answers Yes to the confirmation; the caller reads the
     * outcome from the store or the log.
     */
    private void deleteConfirmed(long pool) {
        runner.execute("select " + pool);
        runner.execute("item tbldel");
        runner.execute("confirm Yes");
    }

    /**
     * Opens the container, activates the private tab, then makes the named tree list the current
     * view; the public list is reached by its page name.
     */
    private void openPage(String list) {
        runner.execute("open tstpm_talentpoolmgtpage form");
        runner.execute("tab tabap private");
        runner.execute("page " + list);
    }

    @BeforeEach
    void presets() {
        // MERGE upserts, so running this before every test keeps these ids, names and numbers
        // fixed.
        runner.execute("sql MERGE INTO T_BOS_USER (FID, FNAME, FNUMBER) KEY (FID) VALUES (31, 'Owner', 'owner'),"
            + " (32, 'Wang', 'wang'), (33, 'Zhao', 'zhao'), (34, 'Limited', 'limited'), (35, 'Viewer', 'viewer'),"
            + " (36, 'Sun', 'sun'), (37, 'Zhou', 'zhou')");
        runner.execute("sql MERGE INTO T_BOS_ORG (FID, FNAME, FNUMBER) KEY (FID) VALUES (7, 'HQ', 'hq')");
        // Roots 1020 and 1030 are the parents under which the tests place public and private
        // pools.
        runner.execute("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNUMBER, FNAME, FPARENTID, FLEVEL, FLONGNUMBER) KEY (FID) VALUES"
            + " (1020, '1020', 'Public', 0, 1, '1020'), (1030, '1030', 'Private', 0, 1, '1030'), (1040, '1040', 'Shared', 0, 1, '1040')");
        // User 31 creates most of the inserted pools, so it owns them in the private tests.
        runner.execute("user 31");
    }

    @Test
    void pageShowsPublicTabWithRightsElseOnlyPrivate() {
        // With the right granted, public is the active tab and both tree lists load into their
        // tabs, public first, as the last two log lines show.
        openPage("tstpm_talentpoolmgt_pub");
        BaseView page = (BaseView) runner.current().getParentView();
        assertEquals("public", ((Tab) page.getControl("tabap")).getActiveTab());
        assertTrue(BaseView.LOG.get(BaseView.LOG.size() - 2).endsWith("show form tstpm_talentpool_treelist (InContainer in public)"));
        assertTrue(lastLog().endsWith("show form tstpm_talentpool_treelist (InContainer in private)"));

        // User 35, with that right denied, gets the public tab hidden and private made active.
        runner.execute("user 35");
        runner.execute("deny 47150e89000000ac");
        runner.execute("open tstpm_talentpoolmgtpage form");
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("public"));
        assertEquals("private", ((Tab) runner.current().getControl("tabap")).getActiveTab());
    }

    @Test
    void publicPoolsAreAddedEditedCopiedAndDeletedInTheirTree() {
        openPage("tstpm_talentpoolmgt_pub");
        // A new pool from the public list gets the caption, type A and a generated number starting
        // with TPM.
        runner.execute("item tblnew");
        assertEquals("新增人才库", runner.current().getFormShowParameter().getCaption());
        assertEquals("A", runner.current().getModel().getValue("nodetype"));
        assertTrue(((String) runner.current().getModel().getValue("number")).startsWith("TPM"));
        runner.execute("set name \"Engineering\"");
        runner.execute("click btnsave");
        // After the save the tree selects the new pool; its longnumber is the parent's plus '!'
        // and its own number.
        long top = Long.parseLong(((ListView) runner.current()).getTreeModel().getCurrentNodeId().toString());
        assertEquals("Engineering", node("1020").getChildren().stream().filter(n -> n.getId().equals(String.valueOf(top)))
            .findFirst().get().getText());
        assertEquals("1020!" + stored(top).getString("number"), stored(top).getString("longnumber"));

        // With a pool now selected, a new record defaults to type B.
        runner.execute("item tblnew");
        assertEquals("B", runner.current().getModel().getValue("nodetype"));
        runner.execute("set parent 1020");
        runner.execute("set name \"Engineering\"");
        // Org is checked before the rule against duplicate names under the same parent.
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("error: 请选择所属组织。"));
        runner.execute("set org 7");
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("error: 同一上级人才库下已存在同名人才库。"));
        // Top is level 2 below root 1020, so a pool saved under it gets level 3.
        runner.execute("set parent " + top);
        runner.execute("set name \"Backend\"");
        runner.execute("click btnsave");
        long sub = Long.parseLong(((ListView) runner.current()).getTreeModel().getCurrentNodeId().toString());
        assertEquals(3, stored(sub).getInt("level"));
        assertNotNull(node(String.valueOf(top)).getTreeNode(String.valueOf(sub), 1));

        // Selecting top lists top together with its direct child.
        runner.execute("node " + top);
        assertTrue(rowIds().contains(top) && rowIds().contains(sub));
        // Opens the editor from the name link, edits the name and closes without saving.
        runner.execute("hyperlink name " + sub);
        runner.execute("set name \"Backend Java\"");
        runner.execute("close");
        runner.execute("select " + sub);
        // A copy keeps the source's parent, so saving it leaves top with two children.
        runner.execute("item tblcopy");
        assertEquals(top, runner.current().getModel().getDataEntity().getLong("parent.id"));
        runner.execute("set name \"Frontend\"");
        runner.execute("click btnsave");
        assertEquals(2, ((ListView) runner.current()).getTreeModel().getRoot().getTreeNode(String.valueOf(top), 5).getChildren().size());

        runner.execute("select " + top);
        runner.execute("item tbldel");
        // Delete asks for confirmation first; top is still refused after Yes because sub sits
        // below it.
        assertTrue(lastLog().contains("确认要删除选中的人才库吗？"));
        runner.execute("confirm Yes");
        assertTrue(lastLog().contains("存在下级人才库，不能删除。"));
        runner.execute("select " + sub);
        runner.execute("item tbldel");
        runner.execute("confirm Yes");
        // Sub has no children, so it is deleted, and after a refresh the tree no longer shows it.
        assertNull(stored(sub));
        runner.execute("item tblrefresh");
        assertNull(node(String.valueOf(sub)));
    }

    @Test
    void rightsLevelsAndMissingNodesStopTheToolbar() {
        // Level 10 is the deepest allowed, so adding a child is refused while export still works
        // for the one row.
        long top = pool("Depth", 1020, 10, "1020!D10", "A", 31);
        openPage("tstpm_talentpoolmgt_pub");
        runner.execute("node " + top);
        runner.execute("item tblnew");
        assertTrue(lastLog().endsWith("error: 人才库最多10级，当前人才库不能再新增下级。"));
        runner.execute("item exportbylist");
        assertTrue(lastLog().endsWith("exported 1 rows"));
        // Removes the row behind the open page. The toolbar and the link then report the missing
        // data: new as an error, export and the link as a tip.
        runner.execute("sql DELETE FROM T_TSTPM_TALENTPOOLMGT WHERE FID = " + top);
        runner.execute("item tblnew");
        assertTrue(lastLog().endsWith("error: 数据已不存在或已删除，请刷新后重试。"));
        runner.execute("item exportbylist");
        assertTrue(lastLog().endsWith("tip: 数据已不存在或已删除，请刷新后重试。"));
        assertTrue(run("hyperlink name " + top).endsWith("tip: 数据已不存在或已删除，请刷新后重试。"));

        long other = pool("Locked", 1020, 2, "1020!LOCK", "A", 31);
        // User 34, with three rights denied, cannot add, copy or delete, and the name link opens
        // the pool for viewing only.
        runner.execute("user 34");
        runner.execute("deny 1VTQC/MT+XX11");
        runner.execute("deny 1VTQEQU9XDP41");
        runner.execute("deny 1VTQHS13/SXY1");
        openPage("tstpm_talentpoolmgt_pub");
        runner.execute("item tblnew");
        assertTrue(lastLog().endsWith("error: 您没有人才库的“新增”权限。"));
        runner.execute("item tblcopy");
        assertTrue(lastLog().endsWith("error: 您没有人才库的“新增”权限。"));
        runner.execute("item tbldel");
        assertTrue(lastLog().endsWith("error: 您没有人才库的“删除”权限。"));
        runner.execute("hyperlink name " + other);
        assertEquals(kd.bos.bill.OperationStatus.VIEW, runner.current().getFormShowParameter().getStatus());
    }

    @Test
    void movingAPoolAsksFirstAndCarriesItsSubPools() {
        long from = pool("From", 1020, 2, "1020!MF", "A", 31);
        long to = pool("To", 1020, 2, "1020!MT", "A", 31);
        // Moved sits under From with Child below it, four levels deep.
        long moved = pool("Moved", from, 3, "1020!MF!MM", "A", 31);
        long child = pool("Child", moved, 4, "1020!MF!MM!MC", "A", 31);
        openPage("tstpm_talentpoolmgt_pub");
        runner.execute("hyperlink name " + moved);
        // A pool's own child cannot become its parent.
        runner.execute("set parent " + child);
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("error: 上级人才库不能是当前人才库或其下级。"));
        // Choosing the new parent fills org from that parent.
        runner.execute("set parent " + to);
        assertEquals(7L, runner.current().getModel().getDataEntity().getLong("org.id"));
        // Saving asks to confirm that the sub-pools move too. After Yes, Child's longnumber
        // changes from 1020!MF!MM!MC to 1020!MT!MM!MC, and its level stays 4 because From and To
        // are both level 2.
        runner.execute("click btnsave");
        assertTrue(lastLog().contains("下级人才库将一起移动"));
        runner.execute("confirm Yes");
        assertEquals("1020!MT!MM!MC", stored(child).getString("longnumber"));
        assertEquals(4, stored(child).getInt("level"));
    }

    @Test
    void nodeTypeSwitchAndLookupsKeepTheRules() {
        long top = pool("Lookup", 1020, 2, "1020!LK", "A", 31);
        // Two recruitment types share number CAM55 and one is disabled; the page parameter
        // recrutyp=CAM55 is then expected to narrow the lookup to Campus.
        long campus = data("data hbss_recrutyp number=CAM55 name=Campus enable=true");
        data("data hbss_recrutyp number=CAM55 name=Retired enable=false");
        data("data hbss_recrutyp number=SOC55 name=Social enable=true");
        runner.execute("open tstpm_talentpoolmgtpage form recrutyp=CAM55");
        runner.execute("page tstpm_talentpoolmgt_pub");
        runner.execute("node " + top);
        runner.execute("item tblnew");
        // With top selected, the new pool's parent is top, which is a type-A pool.
        assertEquals("A", runner.current().getModel().getDataEntity().getString("parent.pooltype"));
        runner.execute("set parent " + top);
        // Switching to type A moves the parent to root 1020; switching back to type B restores the
        // selected pool.
        runner.execute("set nodetype A");
        assertEquals(1020L, runner.current().getModel().getDataEntity().getLong("parent.id"));
        runner.execute("set nodetype B");
        assertEquals(top, runner.current().getModel().getDataEntity().getLong("parent.id"));
        BaseView editor = runner.current();
        // The parent lookup offers public pools and the public root, but not the private root
        // 1030.
        runner.execute("f7 parent");
        List<Object> choices = rowIds();
        assertTrue(choices.contains(top) && choices.contains(1020L) && !choices.contains(1030L));
        runner.execute("close");
        // Only Campus is offered: Retired is disabled and Social has another number.
        runner.execute("f7 recrutyp");
        assertEquals(List.of(campus), rowIds());
        runner.execute("close");
        // Closing both lookups returns to the same editor view.
        assertEquals(editor, runner.current());
    }

    @Test
    void filterPanelAndSecurityLevelsShapeTheList() {
        long branch = data("data bos_org name=Branch number=br");
        long top = pool("Filtered", 1020, 2, "1020!FT", "A", 31);
        long sub = pool("FilteredSub", top, 3, "1020!FT!FS", "A", 31);
        long deep = pool("FilteredDeep", sub, 4, "1020!FT!FS!FD", "A", 31);
        // Away is inserted directly so that it can belong to Branch instead of org 7.
        long away = data("data tstpm_talentpoolmgt number=FB name=Away parent=1020 level=2 longnumber=1020!FB pooltype=A org=" + branch);
        openPage("tstpm_talentpoolmgt_pub");
        // The org filter defaults to org 7 and offers at least two orgs, so Away stays hidden
        // until Branch is chosen.
        kd.bos.filter.CommonFilterColumn orgColumn = ((ListView) runner.current()).getFilterArgs().getFilterColumn("org.name");
        assertEquals("7", orgColumn.getDefaultValue());
        assertTrue(orgColumn.getComboItems().size() >= 2);
        assertTrue(rowIds().contains(top) && !rowIds().contains(away));
        runner.execute("filter org.id " + branch);
        assertTrue(rowIds().contains(away) && !rowIds().contains(top));
        // Clears the org filter. Selecting top then lists top and its direct child only, and
        // iscontainlower1 adds the deeper level.
        runner.execute("filter org.id");
        runner.execute("node " + top);
        assertEquals(List.of(top, sub), rowIds());
        runner.execute("set iscontainlower1 true");
        assertEquals(List.of(top, sub, deep), rowIds());
        // The recruitment-type filter lookup opens with exactly one filter on its list.
        runner.execute("filterf7 recrutyp.name");
        assertEquals(1, ((ListShowParameter) runner.current().getFormShowParameter()).getListFilterParameter().getQFilters().size());
        runner.execute("close");

        long level = data("data tstpm_seclevel name=Inner number=SL codelevel=S index=3 enable=true");
        try {
            // Top and user 31 get the same level. Sub has no level, and the tree shows it masked
            // as ****** while top keeps its name.
            runner.execute("sql UPDATE T_TSTPM_TALENTPOOLMGT SET FSECLEVELID = " + level + " WHERE FID = " + top);
            runner.execute("sql UPDATE T_BOS_USER SET FSECLEVELID = " + level + " WHERE FID = 31");
            openPage("tstpm_talentpoolmgt_pub");
            assertEquals("Filtered", node(String.valueOf(top)).getText());
            assertEquals("******", node(String.valueOf(sub)).getText());
        } finally {
            // Disables every level, even when the test fails, so the other tests see no security
            // levels.
            runner.execute("sql UPDATE T_TSTPM_SECLEVEL SET FENABLE = '0'");
        }
    }

    @Test
    void securityLevelColumnGoesBeforeTheLastTwo() {
        data("data tstpm_seclevel name=Column number=SC codelevel=C index=1 enable=true");
        try {
            openPage("tstpm_talentpoolmgt_pub");
            // An enabled level adds the seclevel.codelevel column, and the regex requires exactly
            // two word columns after it.
            assertTrue(run("show").matches("(?s).*columns: \\[[^]]*, seclevel\\.codelevel(, \\w+){2}].*"));
        } finally {
            runner.execute("sql UPDATE T_TSTPM_SECLEVEL SET FENABLE = '0'");
        }
    }

    @Test
    void privatePoolsOfferOwnParentsAndAreRefreshedAndDeleted() {
        // Mine and Leaf belong to 31 and Theirs to 32; Leaf is also shared with 32.
        long mine = pool("Mine", 1030, 2, "1030!PM", "B", 31);
        long leaf = pool("Leaf", mine, 3, "1030!PM!PL", "B", 31);
        long theirs = pool("Theirs", 1030, 2, "1030!PT", "B", 32);
        data("data tstpm_talentpoolshar talentpool=" + leaf + " user=32");
        openPage("tstpm_talentpoolmgt_pri");
        runner.execute("node " + mine);
        runner.execute("item tblnew");
        // The parent lookup lists the private root and the user's own pools, but not another
        // user's pool or the public root.
        runner.execute("f7 parent");
        List<Object> parents = rowIds();
        assertTrue(parents.containsAll(List.of(1030L, mine, leaf)) && !parents.contains(theirs) && !parents.contains(1020L));
        // The two closes shut the lookup, then the unsaved editor.
        runner.execute("close");
        runner.execute("close");

        // Late is inserted behind the open page, so it appears in the tree and the list only after
        // a refresh.
        long late = pool("Late", mine, 3, "1030!PM!PN", "B", 31);
        assertNull(node(String.valueOf(late)));
        runner.execute("item tblrefresh");
        assertNotNull(node(String.valueOf(late)));
        assertTrue(rowIds().contains(late));

        deleteConfirmed(mine);
        // The error names the pool; Leaf and Late are still below Mine.
        assertTrue(lastLog().endsWith("error: Mine：存在下级人才库，不能删除。"));
        // Deleting Leaf also removes its share rows.
        deleteConfirmed(leaf);
        assertNull(stored(leaf));
        assertEquals(0, kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper.selectShare(leaf).length);
        assertNull(node(String.valueOf(leaf)));
    }

    @Test
    void privatePoolsKeepTheirSharers() {
        openPage("tstpm_talentpoolmgt_pri");
        // With no node selected, saving asks for a parent pool.
        runner.execute("item tblnew");
        runner.execute("set name \"Mine\"");
        runner.execute("click btnsave");
        assertTrue(lastLog().endsWith("error: 请选择上级人才库。"));
        runner.execute("close");
        // With root 1030 selected, the new pool takes it as parent; sharers are picked on the
        // sharer area page.
        runner.execute("node 1030");
        runner.execute("item tblnew");
        runner.execute("set name \"Picks\"");
        runner.execute("page tstpm_sharer_area");
        runner.execute("click btn_add");
        // The picker leaves out the current user.
        assertFalse(rowIds().contains(31L));
        runner.execute("select 33 32 34 35 36 37");
        runner.execute("close");
        assertEquals("6名共享人", ((kd.bos.form.control.Label) runner.current().getControl("labelap")).getText());
        runner.execute("page tstpm_talentpoolmgt_pri");
        runner.execute("click btnsave");
        long pool = Long.parseLong(((ListView) runner.current()).getTreeModel().getCurrentNodeId().toString());
        assertEquals("B", stored(pool).getString("pooltype"));
        // The sharer column joins names with ';' in the pick order 33, 32, 34, 35, 36, 37.
        assertEquals("Zhao;Wang;Limited;Viewer;Sun;Zhou;", ((ListView) runner.current()).getBillList().getRows().stream()
            .filter(r -> r.getPkValue().equals(pool)).findFirst().get().get("sharer").toString());

        runner.execute("hyperlink name " + pool);
        runner.execute("page tstpm_sharer_area");
        DynamicObjectCollection heads = (DynamicObjectCollection) runner.current().getModel().getValue("entryentity");
        assertEquals("Zhao", heads.get(0).getString("username"));
        // When the pool is reopened, the area shows five sharers, and clicking the label lists all
        // six.
        assertEquals(5, heads.size());
        runner.execute("click labelap");
        assertEquals(List.of("Zhao", "Wang", "Limited", "Viewer", "Sun", "Zhou"), sharerNames());
        // Removes Zhao through the delete button on the sharer link. It then removes Limited, now
        // at row 1, through the area's delete, leaving Wang, Viewer, Sun and Zhou. The count label
        // follows each removal.
        runner.execute("hyperlink entryentity username 0");
        runner.execute("click deleteap");
        runner.execute("close");
        assertEquals("5名共享人", ((kd.bos.form.control.Label) runner.current().getControl("labelap")).getText());
        runner.execute("row entryentity 1");
        runner.execute("click deleteap");
        assertEquals("4名共享人", ((kd.bos.form.control.Label) runner.current().getControl("labelap")).getText());
        assertEquals(List.of("Wang", "Viewer", "Sun", "Zhou"), sharerNames());
        runner.execute("page tstpm_talentpoolmgt_pri");
        runner.execute("click btnsave");
        // After the save, four share rows are stored for the pool.
        assertEquals(4, kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper.selectShare(pool).length);

        // A pool opened for viewing has its sharer panel disabled.
        runner.execute("open tstpm_talentpoolmgt_pri bill status=VIEW pkid=" + pool);
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("flexpanelapsharer"));
        // A lookup list shows root 1030 but the managed page does not, and export counts exactly
        // the listed rows.
        runner.execute("open tstpm_talentpoolmgt_pri list lookup=true");
        assertTrue(rowIds().contains(1030L));
        openPage("tstpm_talentpoolmgt_pri");
        assertFalse(rowIds().contains(1030L));
        runner.execute("item exportbylist");
        assertTrue(lastLog().endsWith("exported " + rowIds().size() + " rows"));

        // Wang is still one of the four sharers, yet the pool does not appear in Wang's private
        // tree.
        runner.execute("user 32");
        openPage("tstpm_talentpoolmgt_pri");
        assertNull(node(String.valueOf(pool)));
    }
}
