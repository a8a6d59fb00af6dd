/*
 * Supports the talent pool home page by embedding child forms into containers and filling the
 * trace record list. sortDynamicObject orders trace records. setTraceRecordEntryEntity writes a
 * list into entryentity and replaces all existing rows.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 人才库首页与追踪记录页面
 */
public class TalentPoolMgtHomeHelper {

    private static final TalentPoolMgtHomeHelper INSTANCE = new TalentPoolMgtHomeHelper();

    private static final String ENTRY_ENTITY = "entryentity";

    private static final String[] TRACE_FIELDS = {"tracktime", "trackper", "content", "jobintention", "stdrsm"};

    public static TalentPoolMgtHomeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 在 view 的容器 key 中嵌入表单 formId，并把子页面的 pageId 缓存在 view 的 key 下
     */
    public void showParameter(String key, OperationStatus status, String formId, Map<String, Object> customParams,
            IFormView view) {
        FormShowParameter parameter = FormShowHelper.createFormShowParameter(formId, key, ShowType.InContainer, customParams);
        parameter.setStatus(status);
        // Caching the pageId under the container key lets later code find the embedded page by
        // that same key.
        view.getPageCache().put(key, parameter.getPageId());
        view.showForm(parameter);
    }

    /**
     * 追踪时间倒序，没有追踪时间的排在最后
     */
    public static void sortDynamicObject(List<DynamicObject> records) {
        // nullsFirst is applied before reversed(), so null tracktime values end up last. For
        // example, [null, Jan, Mar] sorts to [Mar, Jan, null].
        records.sort(Comparator.comparing((DynamicObject record) -> (Date) record.get("tracktime"),
                Comparator.nullsFirst(Comparator.<Date>naturalOrder())).reversed());
    }

    /**
     * 追踪记录写入列表分录，mid 为 true 的是合并简历的记录
     */
    public static void setTraceRecordEntryEntity(IDataModel model, List<DynamicObject> records) {
        // All writes run between beginInit and endInit as one initialization batch.
        model.beginInit();
        // Old rows are cleared first so the list is replaced, not appended to.
        model.deleteEntryData(ENTRY_ENTITY);
        if (!records.isEmpty()) {
            // Rows are created in one batch, and row i then receives records[i].
            model.batchCreateNewEntryRow(ENTRY_ENTITY, records.size());
        }
        for (int row = 0; row < records.size(); row++) {
            DynamicObject record = records.get(row);
            for (String field : TRACE_FIELDS) {
                model.setValue(field, record.get(field), row);
            }
            // Only an exact Boolean.TRUE marks a row; null or any other value becomes false.
            model.setValue("mid", Boolean.TRUE.equals(record.get("mid")), row);
        }
        model.endInit();
    }
}
