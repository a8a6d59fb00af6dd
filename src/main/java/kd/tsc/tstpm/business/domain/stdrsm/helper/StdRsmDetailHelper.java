/*
 * Drives the standard resume detail page. initPageData copies one version's header and experience
 * collections onto the page model between beginInit and endInit. clickEntryEvent dispatches a
 * clicked key either to edit, save or cancel of the header blocks in BLOCKS, or to add, edit or
 * delete of experience rows for the labels in ENTRIES. Saving a block and deleting an experience
 * row each create a new history version through HistoryServiceHelper.createVersion. The resume id
 * is read from the page cache key stdRsmId, which must hold it before save, add, edit or delete
 * keys are handled.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 标准简历详情页：填充页面数据，以及区块编辑、保存、取消和经历分录的新增、修改、删除
 */
public class StdRsmDetailHelper {

    /**
     * Each block key names a container and, with a suffix, its buttons: "contactinfo" gives
     * contactinfoedit, contactinfosave and contactinfocancel, plus the cache key
     * contactinfo_changeDec.
     */
    private static final List<String> BLOCKS = Arrays.asList("personalinfo", "contactinfo", "jobintention", "selfevlut");

    /**
     * 经历标签的标识 → {实体, 卡片分录, 分录中的记录 id 字段}
     */
    private static final Map<String, String[]> ENTRIES = new LinkedHashMap<>();

    static {
        // Insertion order is kept, so entries are filled and keys matched in this order; the label
        // "edulbl" yields the keys addedulbl, editedulbl and deledulbl.
        ENTRIES.put("edulbl", new String[]{"tstpm_stdeduexp", "eduentry", "eduexpid"});
        ENTRIES.put("worklbl", new String[]{"tstpm_stdworkexp", "workentry", "workexpid"});
        ENTRIES.put("prjlbl", new String[]{"tstpm_stdprjexp", "prjentry", "prjexpid"});
        ENTRIES.put("langlbl", new String[]{"tstpm_stdlangabl", "stdlangablentry", "langablid"});
        ENTRIES.put("relationlbl", new String[]{"tstpm_stdrelationwork", "relationentry", "relationid"});
    }

    private StdRsmDetailHelper() {
    }

    /**
     * 用简历一个版本的数据填充详情页的字段和卡片分录，不触发值更新事件
     */
    public static void initPageData(IFormView view, Map<String, DynamicObjectCollection> stdRsmData) {
        IDataModel model = view.getModel();
        DynamicObject page = model.getDataEntity();
        // Change events stay suppressed until endInit, so filling the page does not mark fields as
        // user edits.
        model.beginInit();
        // Only the first header row is used; a missing or empty header leaves the page's header
        // fields unchanged.
        DynamicObjectCollection header = stdRsmData.get(HistoryServiceHelper.STD_RSM);
        if (header != null && !header.isEmpty()) {
            copyFields(header.get(0), page);
            setWorkingYears(model, header.get(0));
        }
        for (String[] entry : ENTRIES.values()) {
            DynamicObjectCollection pageRows = page.getDynamicObjectCollection(entry[1]);
            // Cleared before refilling so a repeated call does not append duplicate rows.
            pageRows.clear();
            // An experience type absent from the data leaves its page entry empty.
            for (DynamicObject row : stdRsmData.getOrDefault(entry[0], new DynamicObjectCollection())) {
                DynamicObject pageRow = pageRows.addNew();
                copyFields(row, pageRow);
                // copyFields skips "id", so the source record's key goes into the entry's own id
                // field (e.g. eduexpid), which edit and delete later read from the focused row.
                pageRow.set(entry[2], row.getPkValue());
            }
        }
        model.endInit();
    }

    private static void copyFields(DynamicObject from, DynamicObject to) {
        // Walks the destination's properties and copies only those that also exist on the source;
        // "id" is skipped so the destination keeps its own key.
        for (IDataEntityProperty p : to.getDataEntityType().getProperties()) {
            if (!"id".equals(p.getName()) && from.getDataEntityType().getProperty(p.getName()) != null) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
    }

    public static void setWorkingYears(IDataModel model, DynamicObject stdRsmDy) {
        // The integer workingyears is turned into display text by ResumeAnalysisHelper.
        model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(stdRsmDy.getInt("workingyears")));
    }

    /**
     * 详情页的按钮与标签：区块的编辑、保存、取消，经历的新增、修改、删除；其他标识不处理
     */
    public static void clickEntryEvent(AbstractFormPlugin plugin, String key) {
        IFormView view = plugin.getView();
        // Parsed only when a save, add, edit or delete key matches, so it must then be a decimal
        // id string.
        String stdRsmId = view.getPageCache().get("stdRsmId");
        for (String block : BLOCKS) {
            if (key.equals(block + "edit")) {
                setBlockEditing(view, block, true);
            } else if (key.equals(block + "save")) {
                saveBlock(view, block, Long.parseLong(stdRsmId));
            } else if (key.equals(block + "cancel")) {
                // Without a cached change description the generic confirmation is shown; otherwise
                // the message names what changed. The callback id is the clicked key so the
                // plugin's confirm handler can tell which block it was.
                String changeDesc = view.getPageCache().get(block + "_changeDec");
                String msg = changeDesc == null ? ResManager.loadKDString("确定取消编辑吗？", "StdRsmDetailHelper_0", "tsc-tstpm-business")
                        : String.format(ResManager.loadKDString("“%s”已修改，确定放弃修改吗？", "StdRsmDetailHelper_1", "tsc-tstpm-business"), changeDesc);
                view.showConfirm(msg, MessageBoxOptions.YesNo, new ConfirmCallBackListener(key, plugin));
            }
        }
        for (Map.Entry<String, String[]> entry : ENTRIES.entrySet()) {
            String[] target = entry.getValue();
            if (key.equals("add" + entry.getKey())) {
                openEntryForm(plugin, target[0], key, Long.parseLong(stdRsmId), null);
            } else if (key.equals("edit" + entry.getKey())) {
                openEntryForm(plugin, target[0], key, Long.parseLong(stdRsmId), focusedRow(view, target).getLong(target[2]));
            } else if (key.equals("del" + entry.getKey())) {
                // The underlying record is deleted first so the version created next no longer
                // contains it; the page is then refreshed to reload the entries.
                ORM.delete(target[0], new Object[]{focusedRow(view, target).getLong(target[2])});
                HistoryServiceHelper.createVersion(Long.parseLong(stdRsmId));
                view.showSuccessNotification(ResManager.loadKDString("删除成功", "StdRsmDetailHelper_2", "tsc-tstpm-business"));
                view.invokeOperation("refresh");
            }
        }
    }

    private static DynamicObject focusedRow(IFormView view, String[] target) {
        // Uses the entry's current row index, so the row the user focused decides which record is
        // edited or deleted.
        return view.getModel().getEntryRowEntity(target[1], view.getModel().getEntryCurrentRowIndex(target[1]));
    }

    private static void openEntryForm(AbstractFormPlugin plugin, String formId, String key, Long stdRsmId, Long pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        // A null key opens a blank form for a new record; otherwise the form edits that record.
        // The resume id travels as custom param "id", and the close callback carries the clicked
        // key.
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setCustomParam("id", stdRsmId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, key));
        plugin.getView().showForm(parameter);
    }

    private static void setBlockEditing(IFormView view, String block, boolean editing) {
        Container container = view.getControl(block);
        // Enables or disables every control in the block, then shows either save/cancel or edit,
        // never both.
        for (Control item : container.getItems()) {
            view.setEnable(editing, item.getKey());
        }
        view.setVisible(editing, block + "save", block + "cancel");
        view.setVisible(!editing, block + "edit");
    }

    /**
     * 区块的值存入简历，并存为新的历史版本
     */
    private static void saveBlock(IFormView view, String block, long stdRsmId) {
        // Reloads the full resume, then copies only container controls whose key is also a resume
        // property, so display-only controls are skipped.
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, HistoryServiceHelper.STD_RSM);
        Container container = view.getControl(block);
        for (Control item : container.getItems()) {
            if (stdRsm.getDataEntityType().getProperty(item.getKey()) != null) {
                stdRsm.set(item.getKey(), view.getModel().getValue(item.getKey()));
            }
        }
        stdRsm.set("modifytime", new Date());
        ORM.save(new DynamicObject[]{stdRsm});
        // The version is created after the save so it contains the new values.
        HistoryServiceHelper.createVersion(stdRsmId);
        // Clearing the change description and the dirty flag stops a later close or cancel from
        // prompting about these edits.
        view.getPageCache().remove(block + "_changeDec");
        view.getModel().setDataChanged(false);
        setBlockEditing(view, block, false);
        view.showSuccessNotification(ResManager.loadKDString("保存成功", "StdRsmDetailHelper_3", "tsc-tstpm-business"));
    }
}
