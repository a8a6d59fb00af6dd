/*
 * Covers blacklisting a standard resume from the candidate detail form, and the list's message
 * actions: notification, invitation, sharing and delivery invitation. Setup makes user 1 current
 * and upserts an admin user and three enabled message channels with ids 1 to 3. candidate creates
 * an active standard resume, send opens the list, selects the given ids and clicks a toolbar item,
 * and messages counts stored message records for a receiver. Blacklisting is checked through
 * datastatus, -1 after adding and 1 after removal, and through BlacklistDataHelper.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.tsc.tstpm.formplugin.web.RunnerSession;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;

/** SR1-SR5, SR25, SR27-SR32, SR45-SR50, run through the runner. */
class BlacklistMessageJobsTest extends RunnerSession {

    @BeforeEach
    void usersAndChannels() {
        runner.execute("user 1");
        // MERGE with KEY updates rows that already exist instead of failing on duplicate ids, so
        // setup can run before every test.
        runner.execute("sql MERGE INTO T_BOS_USER (FID, FNAME, FPHONE, FEMAIL) KEY (FID) VALUES (1, 'Admin', '13900000000', 'admin@x.cn')");
        runner.execute("sql MERGE INTO T_TSRBD_MSGCHANNEL (FID, FNAME, FENABLE) KEY (FID) VALUES (1, 'yzj', '1'), (2, 'email', '1'), (3, 'sms', '1')");
    }

    /**
     * The email is built from the name and datastatus "1" makes the candidate active, so tests can
     * count messages by email or phone.
     */
    private long candidate(String name, String phone) {
        return data("data tstpm_stdrsm fullname=" + name + " number=N" + name + " phone=" + phone + " email=" + name
            + "@x.cn datastatus=\"1\" creator=1");
    }

    private String lastLog() {
        return BaseView.LOG.get(BaseView.LOG.size() - 1);
    }

    private String status(long id) {
        return ORM.loadSingle(id, "tstpm_stdrsm").getString("datastatus");
    }

    /**
     * Resetting bytes first leaves only this query's output; the count is read from its last line,
     * and a non-numeric last line throws NumberFormatException.
     */
    private int messages(String receiver) {
        bytes.reset();
        runner.execute("sql SELECT COUNT(*) FROM T_TSRBD_MSGRECORD WHERE FRECEIVER = '" + receiver + "'");
        String out = bytes.toString(StandardCharsets.UTF_8).trim();
        return Integer.parseInt(out.substring(out.lastIndexOf('\n') + 1).trim());
    }

    private void send(String item, long... ids) {
        runner.execute("open tstpm_stdrsm list");
        StringBuilder select = new StringBuilder("select");
        for (long id : ids) {
            select.append(' ').append(id);
        }
        runner.execute(select.toString());
        runner.execute("item " + item);
    }

    @Test
    void resumeIsBlacklistedWithReasonEditedAndRemoved() {
        long id = candidate("Wang", "13800000101");
        // Setting a reason and then closing asks whether to discard the change; No keeps the
        // dialog open so btnok can save.
        runner.execute("open tstpm_candidate_detail form id=" + id);
        runner.execute("item btn_add_blacklist");
        runner.execute("set operatereason \"forged certificate\"");
        runner.execute("close");
        assertTrue(lastLog().startsWith("[tstpm_blacklist_operate] confirm (YesNo): 检测到您有更改内容"));
        runner.execute("confirm No");
        runner.execute("click btnok");
        assertTrue(BaseView.LOG.contains("[tstpm_candidate_detail] success: 已加入黑名单。"));
        assertEquals("-1", status(id));
        assertEquals("forged certificate", BlacklistDataHelper.loadSingle(id).getString("blareason"));

        runner.execute("open tstpm_candidate_detail form id=" + id);
        // Reopening the operate form with operatetype "1" on an already blacklisted resume is
        // refused.
        runner.execute("open tstpm_blacklist_operate form stdRsmId=" + id + " operatetype=\"1\" parent=tstpm_candidate_detail");
        runner.execute("click btnok");
        assertTrue(BaseView.LOG.contains("[tstpm_candidate_detail] error: 简历已删除或已在黑名单中，不能加入黑名单。"));

        runner.execute("open tstpm_candidate_detail form id=" + id);
        // On the blacklist info page, cancel with Yes restores the stored reason, while save
        // stores the new one and disables the field again.
        runner.execute("page tstpm_blacklist_info");
        runner.execute("click btn_edit");
        runner.execute("set blareason \"forged diploma\"");
        runner.execute("click btn_cancel");
        runner.execute("confirm Yes");
        assertEquals("forged certificate", runner.current().getModel().getValue("blareason"));
        runner.execute("click btn_edit");
        runner.execute("set blareason \"forged diploma\"");
        runner.execute("click btn_save");
        assertEquals("forged diploma", BlacklistDataHelper.loadSingle(id).getString("blareason"));
        assertEquals(Boolean.FALSE, runner.current().getEnabledStates().get("blareason"));
        // With that permission key denied, btn_edit logs a permission error instead of editing.
        runner.execute("deny 0AQ3YJ2LET+U");
        runner.execute("click btn_edit");
        assertEquals("[tstpm_blacklist_info] error: 您没有“编辑“的权限。", lastLog());

        runner.execute("page tstpm_candidate_detail");
        runner.execute("item btn_remove_blacklist");
        runner.execute("set operatereason cleared");
        runner.execute("click btnok");
        // Removal sets datastatus back to "1" and deletes the blacklist record.
        assertEquals("1", status(id));
        assertNull(BlacklistDataHelper.loadSingle(id));
    }

    @Test
    void closingTheRemoveDialogNamesTheReasonByItsCaption() {
        long id = candidate("Gao", "13800000601");
        runner.execute("open tstpm_candidate_detail form id=" + id);
        runner.execute("open tstpm_blacklist_operate form stdRsmId=" + id + " operatetype=\"2\" parent=tstpm_candidate_detail");
        runner.execute("set operatereason \"hired elsewhere\"");
        runner.execute("close");
        // The close prompt names the changed field by its caption 移除原因, not by the key
        // operatereason.
        assertTrue(lastLog().endsWith(" / 单据头变动字段：移除原因"));
    }

    @Test
    void notificationGoesToTheRemainingRecipientsOnEnabledChannels() {
        long wang = candidate("Ning", "13800000201");
        long zhao = candidate("Pan", "13800000202");
        long dropped = candidate("Lu", "13800000203");
        send("btn_sendntfc", wang, zhao, dropped);
        runner.execute("page tstpm_recipients");
        // All three selected candidates start as recipient rows, and each deletion updates the
        // count in flexpanelap's text.
        assertEquals(3, runner.current().getModel().getEntryRowCount("entryentity"));
        runner.execute("delrow entryentity 2");
        assertTrue(lastLog().endsWith("[tstpm_recipients] control flexpanelap metadata: {text=候选人(2)}"));
        runner.execute("click labelap");
        assertEquals(2, runner.current().getModel().getEntryRowCount("entryentity"));
        assertEquals("Ning", runner.current().getModel().getEntryRowEntity("entryentity", 0).getString("candidate"));
        runner.execute("delrow entryentity 1");
        assertTrue(BaseView.LOG.contains("[tstpm_recipients] control flexpanelap metadata: {text=候选人(1)}"));
        // Once a single recipient remains, deleteap is hidden.
        assertEquals(Boolean.FALSE, runner.current().getVisibleStates().get("deleteap"));

        runner.execute("page tstpm_sendmessage");
        // Disabling channel 3 between opening and sending makes the send stop with a tip naming
        // that channel; re-enabling it lets the send succeed.
        runner.execute("sql UPDATE T_TSRBD_MSGCHANNEL SET FENABLE = '0' WHERE FID = 3");
        runner.execute("item btn_send");
        assertEquals("[tstpm_sendmessage] tip: 通知方式短信已禁用，请重新选择。", lastLog());
        runner.execute("sql UPDATE T_TSRBD_MSGCHANNEL SET FENABLE = '1' WHERE FID = 3");
        runner.execute("item btn_send");
        assertTrue(BaseView.LOG.contains("[tstpm_stdrsm] success: 发送成功"));
        // Only the first candidate's phone receives records, two of them, and the deleted
        // recipients receive none; the item key is saved as activatetype.
        assertEquals(2, messages("13800000201"));
        assertEquals(0, messages("13800000202"));
        assertEquals(0, messages("13800000203"));
        assertEquals("btn_sendntfc", ORM.loadSingle(wang, "tstpm_stdrsm").getString("activatetype"));
    }

    @Test
    void invitationIsNotRepeatedWithinAMinute() {
        long li = candidate("Qiu", "13800000301");
        send("btn_invite", li);
        runner.execute("page tsrbd_cfgmsgintegrate");
        // Channel 1 alone is refused as an incomplete notification method, while "1,2" sends one
        // email.
        runner.execute("set msgchannellist \"1\"");
        runner.execute("page tstpm_sendmessage");
        runner.execute("item btn_send");
        assertEquals("[tstpm_sendmessage] tip: 请按要求填写“通知方式”。", lastLog());
        runner.execute("page tsrbd_cfgmsgintegrate");
        runner.execute("set msgchannellist \"1,2\"");
        runner.execute("page tstpm_sendmessage");
        runner.execute("item btn_send");
        assertEquals(1, messages("Qiu@x.cn"));
        // A second invitation straight after the first fails: the summary reports one candidate, 0
        // sent and 1 failed, and the email count stays at 1.
        send("btn_invite", li);
        runner.execute("item btn_send");
        assertEquals("tstpm_optionbox", runner.current().getEntityId());
        assertEquals("共发送1个候选人，发送成功0条，发送失败1条。", runner.current().getModel().getValue("title"));
        runner.execute("click btnok");
        assertEquals(1, messages("Qiu@x.cn"));
    }

    @Test
    void candidateIsSharedWithChosenUsersAndNote() {
        long user = data("data bos_user name=Reader phone=13900000401 email=reader@x.cn");
        long sun = candidate("Sun", "13800000401");
        send("btn_share", sun);
        runner.execute("item btn_send");
        // Sending with no share recipients gives a required-field tip on mulbasedatafield.
        assertEquals("[tstpm_sharerecipients] field tip: mulbasedatafield failed: 值不能为空", lastLog());
        runner.execute("page tstpm_sharerecipients");
        StringBuilder eleven = new StringBuilder("select");
        // Eleven users exceed the limit of 10; the pick is rejected and the field stays empty.
        for (int i = 0; i < 11; i++) {
            eleven.append(' ').append(data("data bos_user name=Many" + i));
        }
        runner.execute("f7 mulbasedatafield");
        runner.execute(eleven.toString());
        runner.execute("op returndata");
        assertTrue(lastLog().endsWith("tip: 最多可选10个收件人"));
        assertTrue(((java.util.Collection<?>) runner.current().getModel().getValue("mulbasedatafield")).isEmpty());
        long kim = data("data bos_user name=Kim email=kim@x.cn");
        runner.execute("f7 mulbasedatafield");
        runner.execute("select " + kim + " " + user);
        runner.execute("op returndata");
        runner.execute("set textareafield \"Strong backend skills\"");
        runner.execute("page tsrbd_cfgmsgintegrate");
        // The message page receives the first recipient's name and a masked email.
        assertEquals("Kim", runner.current().getFormShowParameter().getCustomParam("receivername"));
        assertEquals("kXX@x.cn", runner.current().getFormShowParameter().getCustomParam("receiveremail"));
        runner.execute("page tstpm_sendmessage");
        runner.execute("item btn_send");
        bytes.reset();
        runner.execute("sql SELECT FSUBJECT, FCONTENT FROM T_TSRBD_MSGRECORD WHERE FRECEIVER = 'reader@x.cn'");
        // The recorded mail to the second recipient combines their name, the shared candidate and
        // the note.
        assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("Reader，有候选人分享给您 | 分享的候选人：Sun。Strong backend skills"));
    }

    @Test
    void deliveryInvitationNeedsPositionAndWarnsOfSimilarCandidates() {
        long position = data("data tssrm_position_add number=P9 name=Tester positionstatus=A");
        long a = candidate("Tang", "13800000501");
        // Both candidates share a phone number, so sending flags them as mutually similar.
        long b = candidate("Tao", "13800000501");
        send("btn_invitedelivery", a, b);
        runner.execute("item btn_send");
        // The delivery invitation is refused until a position is chosen, and the message page then
        // receives the position as name(number).
        assertEquals("[tstpm_inviterecipients] field tip: addposition failed: 值不能为空", lastLog());
        runner.execute("page tstpm_inviterecipients");
        runner.execute("click addposition");
        runner.execute("select " + position);
        runner.execute("op returndata");
        assertEquals("Tester", runner.current().getModel().getValue("addposition"));
        runner.execute("page tsrbd_cfgmsgintegrate");
        assertEquals("Tester(P9)", runner.current().getFormShowParameter().getCustomParam("positionname"));

        runner.execute("page tstpm_sendmessage");
        runner.execute("item btn_send");
        assertEquals("互为疑似候选人：\nTang(NTang)、Tao(NTao)；", runner.current().getModel().getValue("detail"));
        // Confirming the similar-candidates warning sends one email to each candidate.
        assertTrue(run("click btnok").contains("success: 发送成功"));
        assertEquals(1, messages("Tang@x.cn"));
        assertEquals(1, messages("Tao@x.cn"));

        send("btn_invitedelivery", a);
        runner.execute("page tstpm_inviterecipients");
        // Setting addposition and closing from the send page makes the prompt list addposition as
        // changed, and Yes returns to the standard resume list.
        runner.execute("set addposition Tester");
        runner.execute("page tstpm_sendmessage");
        runner.execute("close");
        assertTrue(lastLog().endsWith("/ 单据头变动字段：addposition"));
        runner.execute("confirm Yes");
        assertTrue(runner.current().getEntityId().equals("tstpm_stdrsm"));
    }
}
