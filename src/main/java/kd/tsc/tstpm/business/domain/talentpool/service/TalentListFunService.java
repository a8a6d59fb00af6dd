/*
 * Static operations behind the talent list buttons. Reserves link candidates to pools in
 * tstpm_reservere. saveReserveRecord builds only the pairs that are missing, and
 * removeReserveRecord deletes the existing pairs and returns them. transferTalentPool combines the
 * two and logs one transfer record for each removed row. Other methods build the prompts shown
 * after permission checks, saves and removals, create application files when candidates are
 * recommended to positions, count collected resumes per mailbox, and search positions.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;

/**
 * 人才列表操作：储备、移除、转库、推荐职位及其提示
 */
public class TalentListFunService {

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tstpm_reservere");
    /**
     * Fields that are searched when a search entry names no field.
     */
    private static final String[] POSITION_SEARCH_FIELDS = {"number", "name"};
    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsrbd_position");
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");
    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    private static final HRBaseServiceHelper OP_RECORD_HELPER = new HRBaseServiceHelper("tstpm_talentpooloprec");
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");
    /**
     * Id of the unclassified pool into which saveCandidate2UnClassFy reserves candidates.
     */
    private static final long UNCLASSIFIED_POOL = 1010L;
    /**
     * Operation type written by transferTalentPool and read back by getReserveByCandidateId.
     */
    private static final String TRANSFER = "transfer";
    private static final String APP = "tsc-tstpm-business";

    private TalentListFunService() {
    }

    /**
     * Matches every row whose pool is in the first list and whose candidate is in the second. The
     * lists are crossed, not paired by position.
     */
    private static QFilter[] pairFilter(List<Long> talentPoolIds, List<Long> candidateIds) {
        return new QFilter[] {new QFilter("talentpool", "in", talentPoolIds), new QFilter("stdrsm", "in", candidateIds)};
    }

    /**
     * 删除这些人才库与候选人的储备记录，返回删除的记录
     */
    public static DynamicObject[] removeReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        // Queried before the delete, with the same filter, so the caller gets the rows that were
        // removed. An empty array means nothing matched.
        DynamicObject[] records = RESERVE_HELPER.query("id,stdrsm,talentpool", pairFilter(talentPoolIds, candidateIds));
        RESERVE_HELPER.deleteByFilter(pairFilter(talentPoolIds, candidateIds));
        return records;
    }

    /**
     * 储备到未分类人才库
     */
    public static void saveCandidate2UnClassFy(List<Long> candidateIds) {
        List<Long> pools = new ArrayList<>(1);
        pools.add(UNCLASSIFIED_POOL);
        // saveReserveRecord skips candidates already reserved in that pool, so a repeated call
        // adds no duplicate rows.
        RESERVE_HELPER.save(saveReserveRecord(pools, candidateIds));
    }

    /**
     * 候选人所在的及已转出的人才库
     */
    public static List<Long> getReserveByCandidateId(List<Long> candidateIds) {
        Set<Long> ids = new LinkedHashSet<>();
        // Current pools come first, followed by the pools named in transfer records.
        for (DynamicObject row : RESERVE_HELPER.query("talentpool", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            ids.add(row.getLong("talentpool"));
        }
        // transferTalentPool logs the pool a candidate left, so this adds the pools the candidates
        // were moved out of.
        for (DynamicObject row : OP_RECORD_HELPER.query("talentpool", new QFilter[] {new QFilter("stdrsm", "in", candidateIds),
            new QFilter("optype", "=", TRANSFER)})) {
            ids.add(row.getLong("talentpool"));
        }
        // The set has removed duplicates while keeping the order in which ids were first seen.
        return new ArrayList<>(ids);
    }

    /**
     * "1, 2, 3" 转为 id 列表
     */
    public static List<Long> stringToLongList(String text) {
        List<Long> ids = new ArrayList<>();
        // Items are trimmed and blank items are skipped: "1, ,3" gives [1, 3]. A non-numeric item
        // throws NumberFormatException.
        for (String item : text.split(",")) {
            if (!item.trim().isEmpty()) {
                ids.add(Long.valueOf(item.trim()));
            }
        }
        return ids;
    }

    /**
     * 从原人才库转到新人才库
     */
    public static void transferTalentPool(List<Long> candidateIds, List<Long> fromPoolIds, List<Long> toPoolIds, IFormView view) {
        // The old reserves are removed first. If none existed, the transfer stops with an error
        // and no new reserve is written.
        DynamicObject[] removed = removeReserveRecord(fromPoolIds, candidateIds);
        if (removed.length == 0) {
            view.showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。", "TalentListFunService_8", APP, new Object[0]));
            return;
        }
        // Saved after the removal, so a target pool that is also a source pool has its rows
        // recreated rather than skipped as already existing.
        RESERVE_HELPER.save(saveReserveRecord(toPoolIds, candidateIds));
        List<DynamicObject> records = new ArrayList<>();
        // One transfer record is made for each removed reserve and holds the pool the candidate
        // left. For example, 2 candidates each removed from 1 pool give 2 records.
        for (DynamicObject reserve : removed) {
            DynamicObject record = OP_RECORD_HELPER.generateEmptyDynamicObject();
            record.set("stdrsm", reserve.getLong("stdrsm"));
            record.set("talentpool", reserve.getLong("talentpool"));
            record.set("optype", TRANSFER);
            record.set("operator", RequestContext.get().getCurrUserId());
            record.set("optime", new Date());
            records.add(record);
        }
        OP_RECORD_HELPER.save(records.toArray(new DynamicObject[0]));
        // Called only after the reserve changes and their records have been saved.
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        view.showSuccessNotification(ResManager.loadKDString("转库成功。", "TalentListFunService_9", APP, new Object[0]));
        view.invokeOperation("refresh");
    }

    /**
     * 每个候选人一条提示信息（姓名）
     */
    public static void splicingPromptInfo(List<Long> candidateIds, List<TalentPoolMessageEntity> out) {
        // Candidates that are not found get no entry; the order follows the query result.
        for (DynamicObject row : STD_RSM_HELPER.query("id,fullname", new QFilter[] {new QFilter("id", "in", candidateIds)})) {
            out.add(new TalentPoolMessageEntity(row.getLong("id"), row.getString("fullname")));
        }
    }

    /**
     * 全部有权限时返回 true；否则提示：都没有权限时报错，部分有权限时弹出结果框，确认后继续
     */
    public static boolean setEjectPromptInfo(List<Long> candidateIds, IFormView view, TalentPoolFallMessage result,
            List<Long> permittedIds, CloseCallBack callBack) {
        // A true flag means every selected item passed, so there is nothing to prompt.
        if (result.getFlag()) {
            return true;
        }
        // With no permitted ids, only an error notification is shown, holding the title and the
        // joined errors.
        if (permittedIds.isEmpty()) {
            view.showErrorNotification(result.getTitleMsg() + "\n" + result.getErrorMsgTotal());
            return false;
        }
        // With partial permission, a modal result form opens with OK and Cancel buttons, and the
        // callback receives the user's choice.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_operationresult");
        parameter.setCustomParam("title", result.getTitleMsg());
        parameter.setCustomParam("errorMsg", new ArrayList<>(result.getErrorMsgs()));
        parameter.setCustomParam("hasMore", Boolean.FALSE);
        parameter.setCustomParam("messageBoxOptions", MessageBoxOptions.OKCancel.toString());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
        return false;
    }

    /**
     * 尚未储备的人才库与候选人组合的新储备记录（未保存）
     */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        // Existing pairs are keyed as pool-candidate, for example "1010-42", so checking a pair
        // needs no extra query.
        Set<String> existing = new LinkedHashSet<>();
        for (DynamicObject row : RESERVE_HELPER.query("stdrsm,talentpool", pairFilter(talentPoolIds, candidateIds))) {
            existing.add(row.getLong("talentpool") + "-" + row.getLong("stdrsm"));
        }
        List<DynamicObject> records = new ArrayList<>();
        // Both lists are deduplicated, so repeated ids still yield one record per pair.
        for (Long poolId : new LinkedHashSet<>(talentPoolIds)) {
            for (Long candidateId : new LinkedHashSet<>(candidateIds)) {
                if (existing.contains(poolId + "-" + candidateId)) {
                    continue;
                }
                DynamicObject record = RESERVE_HELPER.generateEmptyDynamicObject();
                record.set("talentpool", ORM.toRef("tstpm_talentpoolmgt", poolId));
                record.set("stdrsm", ORM.toRef("tstpm_stdrsm", candidateId));
                // The reserve person is the current user, stored as a bos_user reference.
                record.set("reserveper", ORM.toRef("bos_user", RequestContext.get().getCurrUserId()));
                record.set("reservetime", new Date());
                records.add(record);
            }
        }
        // The records are returned unsaved; callers pass them to a save.
        return records.toArray(new DynamicObject[0]);
    }

    public static void showPageNotification(IFormView view, boolean success, String opKey) {
        // Only the savetalent key selects the reserve messages; any other key is treated as a
        // removal.
        boolean save = "savetalent".equals(opKey);
        if (success) {
            view.showSuccessNotification(save ? ResManager.loadKDString("储备成功。", "TalentListFunService_0", APP, new Object[0])
                : ResManager.loadKDString("移除成功。", "TalentListFunService_1", APP, new Object[0]));
        } else {
            view.showErrorNotification(save ? ResManager.loadKDString("储备失败。", "TalentListFunService_2", APP, new Object[0])
                : ResManager.loadKDString("移除失败，数据已不存在或已删除。", "TalentListFunService_3", APP, new Object[0]));
        }
    }

    /**
     * 储备保存有错误时的结果提示；没有错误时为空
     */
    public static Map<String, String> showReserveRecordMessage(DynamicObject[] records, OperationResult result) {
        Map<String, String> map = new HashMap<>(2);
        List<String> errors = result.getValidateResult().getErrors();
        // With no validation errors the map stays empty.
        if (!errors.isEmpty()) {
            // Example: 3 records, 2 saved and 1 error give the counts 3, 2 and 1.
            map.put("titleMsg", String.format(ResManager.loadKDString("共%d条储备，%d条成功，%d条失败。", "TalentListFunService_4", APP,
                new Object[0]), records.length, result.getSuccessPkIds().size(), errors.size()));
            map.put("errorMsgTotal", String.join("\n", errors));
        }
        return map;
    }

    /**
     * 部分人才库没有移除权限时的结果提示；都有权限时为空
     */
    public static Map<String, String> showTalentPoolPermMessage(List<Long> idsWithoutPerm, int selectedPoolCount, int successCount) {
        Map<String, String> map = new HashMap<>(2);
        if (idsWithoutPerm.isEmpty()) {
            return map;
        }
        map.put("titleMsg", String.format(ResManager.loadKDString("共%d个人才库，%d个移除成功，%d个没有权限。", "TalentListFunService_5", APP,
            new Object[0]), selectedPoolCount, successCount, idsWithoutPerm.size()));
        List<String> lines = new ArrayList<>();
        // One line is made for each denied pool that still exists. Pools that are no longer found
        // get no line, though they are still counted in the title.
        for (DynamicObject pool : POOL_HELPER.query("id,name", new QFilter[] {new QFilter("id", "in", idsWithoutPerm)})) {
            lines.add(String.format(ResManager.loadKDString("您没有人才库“%s”的“移除”权限。", "TalentListFunService_6", APP, new Object[0]),
                pool.getString("name")));
        }
        map.put("errorMsgTotal", String.join("\n", lines));
        return map;
    }

    /**
     * 推荐候选人到职位：每对生成一条应聘记录，已应聘过的跳过并记为失败
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
        TalentPoolFallMessage message = new TalentPoolFallMessage();
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject row : STD_RSM_HELPER.query("id,fullname", new QFilter[] {new QFilter("id", "in", candidateIds)})) {
            names.put(row.getLong("id"), row.getString("fullname"));
        }
        List<DynamicObject> appFiles = new ArrayList<>();
        for (Long candidateId : candidateIds) {
            for (Long positionId : positionIds) {
                // A pair that already has an application file becomes a failure line and gets no
                // new file; every other pair gets a new file.
                if (APP_FILE_HELPER.isExists(new QFilter("stdrsm", "=", candidateId).and(new QFilter("position", "=", positionId)))) {
                    // Loads the position only for the message. When the position row is missing,
                    // its id is shown instead of its name.
                    DynamicObject position = ORM.loadSingle(positionId, "tssrm_position_add");
                    message.getErrorMsgs().add(String.format(ResManager.loadKDString("%s已应聘职位“%s”。", "TalentListFunService_7", APP,
                        new Object[0]), names.get(candidateId), position == null ? positionId : position.getString("name")));
                    continue;
                }
                DynamicObject appFile = APP_FILE_HELPER.generateEmptyDynamicObject();
                appFile.set("stdrsm", ORM.toRef("tstpm_stdrsm", candidateId));
                appFile.set("position", ORM.toRef("tssrm_position_add", positionId));
                appFile.set("applytime", new Date());
                appFiles.add(appFile);
            }
        }
        // All new files are saved together after the loop.
        APP_FILE_HELPER.save(appFiles.toArray(new DynamicObject[0]));
        DynamicObject[] candidates = STD_RSM_HELPER.query("id,positionnum", new QFilter[] {new QFilter("id", "in", candidateIds)});
        for (DynamicObject candidate : candidates) {
            // positionnum is recounted from all of each candidate's application files, not
            // increased by the number of new ones.
            candidate.set("positionnum", APP_FILE_HELPER.query("id", new QFilter[] {new QFilter("stdrsm", "=", candidate.getLong("id"))}).length);
        }
        STD_RSM_HELPER.save(candidates);
        message.setFlag(message.getErrorMsgs().isEmpty());
        // Example: candidates [1, 2], one position, and candidate 1 has already applied. The title
        // counts 2 attempted, 1 succeeded and 1 failed.
        message.setTitleMsg(String.format(ResManager.loadKDString("推荐%d条，成功%d条，失败%d条。", "TalentListFunService_10", APP, new Object[0]),
            appFiles.size() + message.getErrorMsgs().size(), appFiles.size(), message.getErrorMsgs().size()));
        // When nothing was saved and there is exactly one failure, errorMsgTotal is an empty
        // string.
        message.setErrorMsgTotal(appFiles.isEmpty() && message.getErrorMsgs().size() == 1 ? "" : String.join("\n", message.getErrorMsgs()));
        return message;
    }

    /**
     * 各邮箱自 startDate 起采集的简历数，按邮箱首次出现的顺序
     */
    public static List<MailRecycleCount> queryEmailCollectResumeCount(DynamicObject[] applyResumeRows, LocalDate startDate) {
        // Start of the given day in the default time zone; rows created at or after it are
        // counted.
        Date start = Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        Map<Long, DynamicObject> mails = new LinkedHashMap<>();
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (DynamicObject row : applyResumeRows) {
            Date createTime = row.getDate("createtime");
            DynamicObject mail = row.getDynamicObject("mailinfo");
            // Rows with no mailbox or no creation time are skipped.
            if (mail != null && createTime != null && !createTime.before(start)) {
                // Putting a key that is already present keeps its first position in the
                // LinkedHashMap, so the order is that of first appearance. For example, mailboxes
                // 7, 3, 7 give [7 with 2, 3 with 1].
                mails.put(mail.getLong("id"), mail);
                counts.merge(mail.getLong("id"), 1, Integer::sum);
            }
        }
        List<MailRecycleCount> result = new ArrayList<>(mails.size());
        // Every id in mails also has a count, because both maps receive the same keys.
        mails.forEach((id, mail) -> result.add(new MailRecycleCount(id, mail.getString("mailaddress"),
                mail.getString("source"), counts.get(id), mail.getString("status"))));
        return result;
    }

    /**
     * 职位，按编码排序；每个搜索字段 {fieldName: [...], value: [...]} 要求其中一个字段包含其中一个值，未指定字段时搜编码和名称
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject[] getPositionDts(List<Map<String, Object>> searchFields) {
        List<QFilter> filters = new ArrayList<>();
        if (searchFields != null) {
            for (Map<String, Object> searchField : searchFields) {
                // A null fieldName list means that number and name are searched.
                List<String> fieldNames = (List<String>) searchField.get("fieldName");
                QFilter anyMatch = null;
                for (Object value : (List<Object>) searchField.get("value")) {
                    for (String field : fieldNames == null ? List.of(POSITION_SEARCH_FIELDS) : fieldNames) {
                        QFilter match = new QFilter(field, "like", "%" + value + "%");
                        // The conditions are ORed over every value and every field; for example,
                        // values [a, b] on [number, name] give four like conditions.
                        anyMatch = anyMatch == null ? match : anyMatch.or(match);
                    }
                }
                // Each search entry adds one condition to the array passed to the query.
                filters.add(anyMatch);
            }
        }
        // Results are sorted by number; with no search fields, no filter conditions are passed.
        return POSITION_HELPER.query("number, name, adminorg, reccategory, workaddr, recruitnum, positionstatus, posprin, "
                + "creator, createtime", filters.toArray(new QFilter[0]), "number");
    }
}
