// Stand-in for the platform's list page (kd.bos): a bill's list, with a tree of its records where the metadata
// names a parent field; builds the filters through the plugins (and the fast filters of the filter container that
// the metadata lists under "containers"), reads the rows and records them in "billlistap".
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.base.AbstractFormView;
import kd.bos.orm.query.QFilter;

public class ListView extends AbstractFormView implements IListView, ITreeListView {
    private static final int PAGE_SIZE = 1000;
    private final TreeListModel treeModel;
    private boolean bound;
    private FilterContainerInitArgs filterArgs;

    public ListView(FormShowParameter parameter, MainEntityType meta, AbstractFormView parent) {
        super(parameter, meta, parent);
        treeModel = new TreeListModel(meta);
    }

    public boolean hasTree() {
        return meta.getTreeParent() != null || meta.getControlType("treeview") != null;
    }

    @Override
    protected void loadAndBind() {
        if (hasTree()) {
            fire("initializeTree", new EventObject(this));
            if (treeModel.getRoot() == null) {
                treeModel.setRoot(new TreeNode("", "0", meta.getName()));
            }
            getTreeView().setRoot(treeModel.getRoot());
            refreshTreeNode(treeModel.getRoot().getId());
            if (treeModel.getCurrentNodeId() == null) {
                treeModel.setCurrentNodeId(treeModel.getRoot().getId());
            }
        }
        fire("afterCreateNewData", new EventObject(this));
        fire("beforeBindData", new EventObject(this));
        if (meta.getContainerItems("filtercontainerap") != null || meta.getContainerItems("commonfilter") != null) {
            filterArgs = new FilterContainerInitArgs(this, new FilterContainerInitEvent(this));
            for (String field : meta.getContainerItems("filtercontainerap") == null ? new ArrayList<String>() : meta.getContainerItems("filtercontainerap")) {
                FilterColumn column = new FilterColumn();
                column.setFieldName(field);
                filterArgs.getFastFilterColumns().add(column);
            }
            // the filter panel's common columns (metadata container "commonfilter")
            for (String field : meta.getContainerItems("commonfilter") == null ? new ArrayList<String>() : meta.getContainerItems("commonfilter")) {
                kd.bos.filter.CommonFilterColumn column = new kd.bos.filter.CommonFilterColumn();
                column.setFieldName(field);
                filterArgs.addFilterColumn(column);
            }
            fire("filterContainerInit", filterArgs);
        }
        // the list's columns, its entity's fields and the layout's own columns, are made once; plugins may change them first
        kd.bos.form.events.BeforeCreateListColumnsArgs columns = new kd.bos.form.events.BeforeCreateListColumnsArgs(this);
        List<String> fields = new ArrayList<>(meta.getAllFields().keySet());
        fields.addAll(layoutColumns());
        for (String field : fields) {
            kd.bos.list.ListColumn column = new kd.bos.list.ListColumn();
            column.setListFieldKey(field);
            columns.getListColumns().add(column);
        }
        fire("beforeCreateListColumns", columns);
        getBillList().setColumns(columns.getListColumns());
        refresh();
        fire("afterBindData", new EventObject(this));
        bound = true;
    }

    /** The layout's own columns (metadata container "billlistap"), which no field holds and only packageData fills. */
    private List<String> layoutColumns() {
        return meta.getContainerItems("billlistap") == null ? new ArrayList<>() : meta.getContainerItems("billlistap");
    }

    @Override
    protected kd.bos.dataentity.entity.DynamicObject[] operationData() {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> data = new ArrayList<>();
        for (Object pk : getSelectedRows().getPrimaryKeyValues()) {
            data.add(kd.bos.orm.ORM.loadSingle(pk, meta.getName()));
        }
        return data.toArray(new kd.bos.dataentity.entity.DynamicObject[0]);
    }

    public String getBillFormId() {
        return meta.getName();
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    /** Expands a node: plugins may hand its children, else they are the records under it. The current node's
     * list is read again. */
    @Override
    public void refreshTreeNode(String nodeId) {
        RefreshNodeEvent evt = new RefreshNodeEvent(this, nodeId);
        fire("refreshNode", evt);
        if (bound && nodeId.equals(String.valueOf(treeModel.getCurrentNodeId()))) {
            refresh();
        }
        if (evt.getChildNodes() == null && meta.getTreeParent() == null) {
            return;
        }
        List<TreeNode> children = new ArrayList<>(evt.getChildNodes() != null ? evt.getChildNodes() : treeModel.loadChildren(nodeId));
        TreeNode node = treeModel.getRoot() == null ? null : treeModel.getRoot().getTreeNode(nodeId, Integer.MAX_VALUE);
        if (node != null && node.getChildren() != null) {
            node.getChildren().clear();
        }
        for (TreeNode child : children) {
            child.setParentid(nodeId);
            getTreeView().addNode(child);
        }
        if (node != null) {
            node.setIsOpened(true);
        }
    }

    /** The user clicks a tree node: it is expanded and the list shows what it filters. */
    public void clickTreeNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        refreshTreeNode(nodeId);
    }

    /** The start of a date range of the filter panel: 13 today, 10 this week, 63 this month, 24 the past three
     * months, 68 the past year; null for any other value. */
    private static java.util.Date dateRangeStart(String code) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate from;
        switch (code) {
            case "13":
                from = today;
                break;
            case "10":
                from = today.with(java.time.DayOfWeek.MONDAY);
                break;
            case "63":
                from = today.withDayOfMonth(1);
                break;
            case "24":
                from = today.minusMonths(3);
                break;
            case "68":
                from = today.minusYears(1);
                break;
            default:
                return null;
        }
        return java.util.Date.from(from.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    /** Reads the list's rows again with the filters of the tree node and the plugins. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        if (hasTree()) {
            filters.addAll(((ListShowParameter) parameter).getTreeFilterParameter().getQFilters());
            BuildTreeListFilterEvent tree = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
            fire("buildTreeListFilter", tree);
            // a plugin that cancels keeps its own filters and drops only the default one of the parent field
            filters.addAll(tree.getQFilters());
            if (!tree.isCancel()) {
                Object node = treeModel.getCurrentNodeId();
                if (meta.getTreeParent() != null && node != null && !node.equals(treeModel.getRoot().getId())) {
                    filters.add(new QFilter(meta.getTreeParent(), "=", kd.bos.orm.ORM.toLong(node)));
                }
            }
        }
        for (java.util.Map.Entry<String, List<Object>> chosen : searchValues.entrySet()) {
            filters.add(new QFilter(chosen.getKey(), "in", chosen.getValue()));
        }
        if (filterArgs != null) {
            for (FilterColumn column : filterArgs.getFastFilterColumns()) {
                if (column.getDefaultValues() != null && column.getDefaultValues().length > 0) {
                    filters.add(new QFilter(column.getFieldName(), "like", "%" + column.getDefaultValues()[0] + "%"));
                }
            }
            for (FilterColumn column : filterArgs.getCommonFilterColumns()) {
                Object[] values = column.getDefaultValues();
                java.util.Date from = values == null || values.length == 0 ? null : dateRangeStart(String.valueOf(values[0]));
                if (from != null) {
                    filters.add(new QFilter(column.getFieldName(), ">=", from));
                }
            }
        }
        SetFilterEvent sf = new SetFilterEvent(this, filters);
        fire("setFilter", sf);
        List<QFilter> all = new ArrayList<>(sf.getQFilters());
        all.addAll(meta.getBaseFilters());
        all.addAll(sf.getCustomQFilters());
        if (sf.getMainOrgQFilter() != null) {
            all.add(sf.getMainOrgQFilter());
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fire("beforeCreateListDataProvider", args);
        ListDataProvider provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setQuery(meta, all, sf.getOrderBy());
        DynamicObjectCollection rows = provider.getData(0, PAGE_SIZE);
        fire("beforePackageData", new kd.bos.entity.datamodel.events.BeforePackageDataEvent(this, rows));
        java.util.Map<Object, java.util.Map<String, String>> shown = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            // one event a cell, its source the column; a format value the plugin sets is what the cell shows
            List<String> cells = new ArrayList<>();
            row.getDataEntityType().getProperties().forEach(column -> cells.add(column.getName()));
            cells.addAll(layoutColumns());
            for (String column : cells) {
                kd.bos.entity.datamodel.events.PackageDataEvent cell = new kd.bos.entity.datamodel.events.PackageDataEvent(
                    new kd.bos.entity.list.column.AbstractColumnDesc(column), row);
                fire("packageData", cell);
                if (cell.getFormatValue() != null) {
                    shown.computeIfAbsent(row.getPkValue(), k -> new java.util.LinkedHashMap<>()).put(column, cell.getFormatValue());
                }
            }
        }
        getBillList().setShownValues(shown);
        getBillList().setRows(rows);
    }

    private final java.util.Set<String> editors = new java.util.HashSet<>();
    private boolean confirmed;

    /** A list's own operations: new and copy open the bill's editor, refresh reloads tree and rows; an operation with a "confirm" text in the metadata asks first. */
    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String key, kd.bos.dataentity.OperateOption option) {
        String confirm = meta.getConfirmText(key);
        if (confirm != null && !confirmed && !getSelectedRows().isEmpty()) {
            showConfirm(confirm, null, kd.bos.form.MessageBoxOptions.YesNo, kd.bos.form.ConfirmTypes.Delete,
                new kd.bos.form.ConfirmCallBackListener(key), null, null);
            kd.bos.entity.operate.result.OperationResult asked = new kd.bos.entity.operate.result.OperationResult();
            asked.setSuccess(false);
            return asked;
        }
        confirmed = false;
        kd.bos.entity.operate.result.OperationResult result = super.invokeOperation(key, option);
        if ("delete".equals(key)) {
            reload();
        }
        return result;
    }

    /** After Yes to an operation's confirm the plugins hear it; when none of them runs the operation, the platform does. */
    @Override
    public void answerConfirm(kd.bos.form.MessageBoxResult result) {
        Object[] pending = getPendingConfirm();
        String key = pending == null || pending[0] == null ? null : ((kd.bos.form.ConfirmCallBackListener) pending[0]).getCallBackId();
        boolean ours = key != null && meta.getConfirmText(key) != null;
        confirmed = ours && result == kd.bos.form.MessageBoxResult.Yes;
        super.answerConfirm(result);
        if (confirmed) {
            invokeOperation(key, kd.bos.dataentity.OperateOption.create());
        }
    }

    /** "returndata" (the OK of a lookup list) hands the selected rows to the opener and closes the list. */
    @Override
    protected void doPlatformOperation(String key, kd.bos.entity.operate.result.OperationResult result) {
        switch (key) {
            case "returndata":
                returnDataToParent(getSelectedRows());
                close();
                break;
            case "new":
                openEditor(null, false);
                break;
            case "copy":
                Object pk = getSelectedRows().isEmpty() ? getFocusRowPkId() : getSelectedRows().get(0).getPrimaryKeyValue();
                if (pk != null) {
                    openEditor(pk, true);
                }
                break;
            case "refresh":
                reload();
                break;
            case "exportlistbyselectfields":
                export();
                break;
            default:
                super.doPlatformOperation(key, result);
        }
    }

    /** Exports the list's rows as a CSV file to the file server and hands its address to the user. */
    private void export() {
        StringBuilder csv = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : getBillList().getRows()) {
            List<String> cells = new ArrayList<>();
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                Object v = row.get(p.getName());
                cells.add(String.valueOf(v instanceof kd.bos.dataentity.entity.DynamicObject
                    ? ((kd.bos.dataentity.entity.DynamicObject) v).get("name") : v));
            }
            csv.append(String.join(",", cells)).append('\n');
        }
        download(kd.bos.fileservice.FileServiceFactory.getAttachmentFileService().upload(getBillFormId() + ".csv",
            csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        record("exported " + getBillList().getRows().size() + " rows");
    }

    /** Opens the bill's editor: a new record (under the current tree node), a record, or a copy of one. */
    public void openEditor(Object pk, boolean copy) {
        kd.bos.base.BaseShowParameter p = new kd.bos.base.BaseShowParameter();
        p.setFormId(getBillFormId());
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        p.setStatus(pk == null || copy ? kd.bos.bill.OperationStatus.ADDNEW : kd.bos.bill.OperationStatus.EDIT);
        p.setBillStatus(pk == null || copy ? kd.bos.bill.BillOperationStatus.ADDNEW : kd.bos.bill.BillOperationStatus.EDIT);
        p.setPkId(pk);
        if (copy) {
            p.setCustomParam("iscopy", "true");
        }
        Object node = treeModel.getCurrentNodeId();
        if (pk == null && meta.getTreeParent() != null && node != null && !node.equals(treeModel.getRoot().getId())) {
            p.setCustomParam("treeparent", node);
        }
        p.setPageId("page" + java.util.UUID.randomUUID());
        editors.add(p.getPageId());
        showForm(p);
    }

    /** An editor this list opened was closed: the list loads again. */
    @Override
    public void childClosed(AbstractFormView child) {
        if (editors.remove(child.getPageId())) {
            reload();
        }
    }

    private final java.util.Map<String, List<Object>> searchValues = new java.util.LinkedHashMap<>();

    public FilterContainerInitArgs getFilterArgs() {
        return filterArgs;
    }

    /** The filter panel's search: a common column takes these values (empty: any), the plugins hear it, the rows
     * are read again with them. */
    public void searchFilter(String field, List<Object> values) {
        searchValues.remove(field);
        if (!values.isEmpty()) {
            searchValues.put(field, values);
        }
        fire("filterContainerSearchClick", new kd.bos.form.events.FilterContainerSearchClickArgs(this,
            new java.util.HashMap<String, Object>(java.util.Map.of(field, values))));
        refresh();
        fire("filterContainerAfterSearchClick", new kd.bos.form.events.FilterContainerSearchClickArgs(this,
            new java.util.HashMap<String, Object>(java.util.Map.of(field, values))));
    }

    /** Loads the tree from its root and the rows again, then binds. */
    public void reload() {
        if (hasTree()) {
            refreshTreeNode(treeModel.getRoot().getId());
        }
        refresh();
        fire("afterBindData", new EventObject(this));
    }

    /** A lookup list hands its selected rows back to the page that opened it. */
    @Override
    public void close() {
        if (((ListShowParameter) parameter).isLookUp() && getReturnData() == null) {
            returnDataToParent(getSelectedRows());
        }
        super.close();
    }

    public BillList getBillList() {
        if (!getControls().containsKey("billlistap") && meta.getControlType("billlistap") == null) {
            BillList list = new BillList();
            list.setKey("billlistap");
            list.setView(this);
            getControls().put("billlistap", list);
        }
        return getControl("billlistap");
    }

    @Override
    public Object getFocusRowPkId() {
        return getBillList().getCurrentSelectedRowInfo() == null ? null : getBillList().getCurrentSelectedRowInfo().getPrimaryKeyValue();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }
}
