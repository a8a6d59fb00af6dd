/*
 * Builds and verifies the signed links that let a candidate update one resume, and validates the
 * invitation email page. getRsmUpdateLink embeds a token from createToken. findInvitedRsm later
 * runs verifyToken on it and accepts the resume only while its updatestatus is STATUS_INVITED.
 * Once RsmUpdateService.submitData writes STATUS_UPDATED, the link stops working even before it
 * expires. Tokens are only accepted by a process that signs with the same key.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

/**
 * 邀请候选人更新简历：更新链接及其令牌，邀请页面的校验。
 * 令牌为“对象类型.对象id.到期时间”加上其 HMAC-SHA256 签名；密钥取自设置 tstpm.rsmupdate.key（未设置时每次启动随机生成），
 * 有效时长取自设置 tstpm.rsmupdate.validhours（默认 168 小时）。
 */
public class InviteUpdateService {

    /**
     * These are the values of the resume's updatestatus field. STATUS_INVITED is written when the
     * invitation is sent and is the only state findInvitedRsm accepts. STATUS_UPDATED is written
     * when the candidate submits.
     */
    public static final String STATUS_INVITED = "1";

    public static final String STATUS_UPDATED = "2";

    private static final String PROJECT = "tsc-tstpm-business";

    /**
     * This key is generated once when the class loads and lives only in memory. Tokens signed with
     * it therefore fail verification after a restart or in any other process.
     */
    private static final byte[] RANDOM_KEY = new SecureRandom().generateSeed(32);

    private InviteUpdateService() {
    }

    /**
     * 外部访问的更新链接，地址取自设置 tstpm.rsmupdate.url
     */
    public static String getRsmUpdateLink(long objId, String objType, String formId, Map<String, Object> params) {
        // Every part is URL-encoded. The extra params follow formId and token in the map's
        // iteration order, and params must not be null. A null value becomes the text null through
        // String.valueOf.
        StringBuilder link = new StringBuilder(System.getProperty("tstpm.rsmupdate.url",
                "http://localhost:8080/index.html"));
        link.append("?formId=").append(encode(formId)).append("&token=").append(encode(createToken(objType, objId)));
        params.forEach((key, value) -> link.append('&').append(encode(key)).append('=').append(encode(String.valueOf(value))));
        return link.toString();
    }

    public static String createToken(String objType, long objId) {
        // Example: with the default of 168 hours, the expiry is now plus 168 × 3,600,000 =
        // 604,800,000 ms, which is seven days. The property is read on every call, so a change
        // affects only tokens created afterwards.
        long hours = Long.getLong("tstpm.rsmupdate.validhours", 168L);
        // objType must not contain a dot and objId must not be negative, because verifyToken
        // requires exactly four dot-separated parts with an all-digit id. The unpadded base64url
        // signature never contains a dot.
        String payload = objType + "." + objId + "." + (System.currentTimeMillis() + hours * 3600_000L);
        return payload + "." + sign(payload);
    }

    /**
     * 签名正确且未到期的令牌中的对象id，否则 null
     */
    public static Long verifyToken(String token, String objType) {
        // A null token is treated as having zero parts and is rejected. Example:
        // rsm.42.<expiry>.<signature> splits into four parts. The first part must equal objType,
        // and the id and expiry must be all digits.
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 4 || !parts[0].equals(objType) || !parts[1].matches("\\d+") || !parts[2].matches("\\d+")) {
            return null;
        }
        String payload = parts[0] + "." + parts[1] + "." + parts[2];
        // The signature is recomputed from the received payload and compared over all its bytes
        // with MessageDigest.isEqual.
        boolean signed = MessageDigest.isEqual(sign(payload).getBytes(StandardCharsets.UTF_8),
                parts[3].getBytes(StandardCharsets.UTF_8));
        // The numbers are parsed only after the signature matches, so a digit string too long for
        // a long is rejected by the signature check first. Expiry is exclusive: a token whose
        // expiry equals the current millisecond is already refused.
        return signed && Long.parseLong(parts[2]) > System.currentTimeMillis() ? Long.valueOf(parts[1]) : null;
    }

    /**
     * 链接所邀请更新的简历；链接无效、过期或已提交过更新时提示并返回 null
     */
    public static DynamicObject findInvitedRsm(String token, IFormView view) {
        // A malformed, expired or forged token and a token for a resume that no longer exists all
        // get the same message.
        Long rsmId = verifyToken(token, "rsm");
        DynamicObject rsm = rsmId == null ? null : RsmHelper.findOne(rsmId);
        if (rsm == null) {
            view.showErrorNotification(ResManager.loadKDString("链接无效或已过期，请联系招聘方重新发送。", "InviteUpdateService_0", PROJECT));
            return null;
        }
        // Any status other than STATUS_INVITED, including null, is refused. This covers resumes
        // that were never invited as well as ones already submitted.
        if (!STATUS_INVITED.equals(rsm.getString("updatestatus"))) {
            view.showErrorNotification(ResManager.loadKDString("简历已提交更新，链接已失效。", "InviteUpdateService_1", PROJECT));
            return null;
        }
        return rsm;
    }

    /**
     * 邮件模板页面：收件邮箱必填且格式正确，主题与正文必填
     */
    public static boolean beforeSubmitDoOpCheck(IFormView view) {
        // The template page is found through the page id stored under temp_pageid in this view's
        // cache, so that id must be cached before this check runs.
        IFormView templateView = view.getView(view.getPageCache().get("temp_pageid"));
        String email = (String) templateView.getModel().getValue("receiver");
        String tip = null;
        // The checks run in order and only the first failure is shown: a blank receiver, then a
        // bad email format, then a blank title or content.
        if (email == null || email.trim().isEmpty()) {
            tip = ResManager.loadKDString("请填写收件人邮箱。", "InviteUpdateService_2", PROJECT);
        } else if (!ResumeAnalysisHelper.checkEmail(email)) {
            tip = ResManager.loadKDString("收件人邮箱格式不正确。", "InviteUpdateService_3", PROJECT);
        } else if (isEmpty(templateView.getModel().getValue("title")) || isEmpty(templateView.getModel().getValue("content"))) {
            tip = ResManager.loadKDString("请填写邮件主题和正文。", "InviteUpdateService_4", PROJECT);
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip == null;
    }

    /**
     * 邮件模板已修改时询问是否放弃并返回 false
     */
    public static boolean beforeCloseDoOpCheck(IFormView view, ConfirmCallBackListener listener) {
        IFormView templateView = view.getView(view.getPageCache().get("temp_pageid"));
        // If the template view is missing or its model is unchanged, the close goes ahead.
        // Otherwise the close is held back and the listener receives the Yes or No answer.
        if (templateView == null || !templateView.getModel().getDataChanged()) {
            return true;
        }
        view.showConfirm(ResManager.loadKDString("邮件内容已修改，确定放弃并关闭吗？", "InviteUpdateService_5", PROJECT),
                MessageBoxOptions.YesNo, listener);
        return false;
    }

    private static boolean isEmpty(Object value) {
        // Values containing only whitespace count as empty. Non-string values are tested through
        // their toString text.
        return value == null || value.toString().trim().isEmpty();
    }

    private static String sign(String payload) {
        String setting = System.getProperty("tstpm.rsmupdate.key");
        // The property is read on every call, so changing it invalidates every token already
        // issued under the old key.
        byte[] key = setting == null ? RANDOM_KEY : setting.getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // The result is the 32-byte HMAC in URL-safe Base64 without padding, which is 43
            // characters. It needs no escaping inside the token.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Checked security exceptions are rethrown as unchecked ones, so callers of sign,
            // createToken and verifyToken need not handle them.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        // URLEncoder uses form encoding, so spaces become plus signs.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
