/*
 * Drives three pages through the runner and checks what they show or log. The cases are opening a
 * candidate detail for a deleted or missing resume, opening the blacklist detail with and without
 * a blacklist row, and loading the talent pool tree. Expected messages are read from the end of
 * the shared page log, so each check must follow the command that produced it.
 */
package kd.tsc.tstpm.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.base.BaseView;

/** SR44, RS42 and TP53, run through the runner as the host joins the plugins. */
class FirstPluginsTest extends RunnerSession {

    @Test
    void deletedResumeFromMessageIsRefused() {
        long kept = data("data tstpm_stdrsm name=Kept fullname=Kept datastatus=1");
        // A status of -2 is the deleted case that the message link must refuse.
        long deleted = data("data tstpm_stdrsm name=Gone datastatus=-2");
        runner.execute("open tstpm_candidate_detail form pageOpenType=msg id=" + kept);
        assertEquals("tstpm_candidate_detail", runner.current().getEntityId());
        assertFalse(runner.current().isClosed());

        runner.execute("open tstpm_candidate_detail form pageOpenType=msg id=" + deleted);
        assertTrue(BaseView.LOG.get(BaseView.LOG.size() - 1).endsWith("cancelled: 任务不存在。"));
        // Counting the log before the next open checks that an id with no resume behind it adds
        // exactly one entry.
        int logged = BaseView.LOG.size();
        runner.execute("open tstpm_candidate_detail form pageOpenType=msg id=" + (deleted + 1000));
        assertEquals(logged + 1, BaseView.LOG.size());

        // outside a message link the candidate page refuses it with its own message
        runner.execute("open tstpm_candidate_detail form pageOpenType=list id=" + deleted);
        assertTrue(BaseView.LOG.get(BaseView.LOG.size() - 1).endsWith("cancelled: 简历已被删除。"));
    }

    @Test
    void blacklistDetailShowsReasonAndLastModifier() {
        long user = data("data bos_user name=Reviewer");
        long listed = data("data tstpm_stdrsm name=Listed datastatus=-1");
        long clean = data("data tstpm_stdrsm name=Clean datastatus=1");
        // Only the listed resume gets a blacklist row, which holds the reason and the user who
        // last modified it.
        data("data tstpm_blacklist stdrsm=" + listed + " blareason=\"forged certificate\" modifier=" + user);

        runner.execute("open tstpm_blacklistdetail form stdrsm.id=" + listed);
        assertEquals("VIEW", runner.current().getFormShowParameter().getStatus().name());
        assertEquals("forged certificate", runner.current().getModel().getValue("reason"));
        assertEquals("Reviewer", runner.current().getModel().getValue("lastmod"));

        // Without a blacklist row, both fields read as empty strings, not null.
        runner.execute("open tstpm_blacklistdetail form stdrsm.id=" + clean);
        assertEquals("", runner.current().getModel().getValue("reason"));
        assertEquals("", runner.current().getModel().getValue("lastmod"));
    }

    @Test
    void poolTreeIsOrderedByNumberWithoutPrivateAndShared() {
        // Fixed ids put the three preset roots in place so that later lookups can name them; MERGE
        // keeps the statement repeatable against an existing row.
        runner.execute("sql MERGE INTO T_TSTPM_TALENTPOOLMGT (FID, FNUMBER, FNAME, FPARENTID) KEY (FID) VALUES "
            + "(1020, '1020', 'Public', 0), (1030, '1030', 'Private', 0), (1040, '1040', 'Shared', 0)");
        // The pools are inserted against number order, so the child order checked below must come
        // from sorting by number.
        data("data tstpm_talentpoolmgt number=102002 name=Engineers parent=1020");
        data("data tstpm_talentpoolmgt number=102001 name=Designers parent=1020");

        runner.execute("open tstpm_talentpoolmgt list");
        runner.execute("node 1020");
        TreeView tree = runner.current().getControl("treeview");
        TreeNode root = tree.getRoot();
        // Neither the private root nor the shared root may appear in the tree.
        assertNull(root.getTreeNode("1030", 5));
        assertNull(root.getTreeNode("1040", 5));
        TreeNode publicPools = root.getTreeNode("1020", 1);
        assertEquals("Designers", publicPools.getChildren().get(0).getText());
        assertEquals("Engineers", publicPools.getChildren().get(1).getText());
    }
}
