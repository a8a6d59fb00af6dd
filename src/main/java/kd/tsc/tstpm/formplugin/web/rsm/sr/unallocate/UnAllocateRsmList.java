/*
 * Runs the list page of resumes that are not yet allocated to a position, shaping its query, its
 * cell display and its toolbar actions. setFilter rewrites scheme conditions on labels, education
 * form, last position category or industry, link way and position. It then adds a label condition
 * from filterDataMap, which filterColumnSetFilter fills from the filter container's cached values,
 * appends the unallocated condition and orders by apply time. beforePackageData finds which
 * resumes on the current page are blacklisted, and packageData reads that set for each cell. Item
 * clicks and operations check the selected resumes, check permissions and open dialogs through
 * UnAllocateRsmHelper.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr.unallocate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.ListViewUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.unallocate.UnAllocateRsmHelper;

/**
 * @desc 待分配简历列表页面
 */
public class UnAllocateRsmList extends HRCoreBaseList implements BeforeFilterF7SelectListener {

    /**
     * Appended to every label caption in the label filter combo built by addLabelFilterColumn.
     */
    private static final String AI_LABEL_SUFFIX = "(AI)";
    /**
     * Toolbar item key for assigning a position, checked in both beforeItemClick and itemClick.
     */
    private static final String KEY_DISTYIPOSITION = "distyiposition";
    /**
     * Resource project name passed to ResManager.loadKDString for the localized texts on this
     * page.
     */
    private static final String CURR_PRJ_NAME = "tsc-tstpm-formplugin";


    /**
     * Maps a DatePeriodEnum code, passed in through the custom parameter timeRangeType, to the
     * default value set on the delivery.applytime filter column; codes missing from the map leave
     * that column unchanged.
     */
    private static final Map<String, String> DATE_ENUM_MAP = Maps.newHashMap();
    /**
     * Filter field name to selected values, filled by handleFilterValues; handleCommonFilter reads
     * only the "label" entry.
     */
    private final Map<String, List<Object>> filterDataMap = Maps.newHashMap();
    /**
     * 在beforePackageData中计算，供packageData使用
     */
    private Set<Long> inBlackListIdSet;


    static {
        // 今天、本周、本月、近三个月、近一年
        DATE_ENUM_MAP.put(DatePeriodEnum.TODAY.getCode(), "13");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_WEEK.getCode(), "10");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_MONTH.getCode(), "63");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_THREE_MONTH.getCode(), "24");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_ONE_YEAR.getCode(), "68");

    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Filled only while empty, so later calls reuse the values cached the first time.
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent ee) {
        // Collects the page's primary keys as Long, and the helper returns those that are
        // blacklisted; packageData checks this set for blackliststatus cells on the same page.
        inBlackListIdSet = UnAllocateRsmHelper.getBlackListSet(ee.getPageData().stream().map(dyo -> (Long) dyo.getPkValue()).collect(Collectors.toList()));
    }

    @Override
    public void packageData(PackageDataEvent ee) {
        DynamicObject rowData = ee.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) ee.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // The stored value is a count of months, for example 30, which getWorkYearShow turns into
        // the displayed text.
        if ("workingyears".equals(fieldKey)) {
            int workMonths = rowData.getInt("workingyears");
            ee.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(workMonths));
        }else if ("blackliststatus".equals(fieldKey) && inBlackListIdSet.contains(rowData.getPkValue())) {
            ee.setFormatValue("1");
        }
        // A separate check that sets "1" on every row so the portrait icon always shows; clicks on
        // it are handled in billListHyperLinkClick.
        if ("portrait".equals(fieldKey)) {
            // 展示人才画像图标
            ee.setFormatValue("1");
        }
    }


    private void handleFilterValues() {
        FilterContainer fc = this.getControl("filtercontainerap");
        // Other filter values can be null when nothing is cached, so the loop is guarded.
        FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();

        if(otherFilterValues != null) {
            for(FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection())
            {
                List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                // Each key-value list is merged into filterDataMap by ListViewUtils.
                ListViewUtils.handleFilterKeyValue(filterKeyValues,filterDataMap);
            }
        }
    }


    @Override
    public void registerListener(EventObject ee) {
        FilterContainer fc = this.getControl("filtercontainerap");
        if (fc != null) {
            // Registers this plugin so that beforeF7Select can restrict label lookups in the
            // filter container.
            fc.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void customEvent(CustomEventArgs ee) {
        String eventName = ee.getEventName();
        // The "showtip" event opens the tip form as a modal dialog; other event names are ignored.
        if ("showtip".equals(eventName)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tssrm_unallocatersmtip");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 筛选栏初始化，增加必要的标签、及默认筛选值
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The label column is added first, and the default delivery time is set afterwards.
        addLabelFilterColumn(args);
        setCommonFilterColumnsDefaultValue(args);
    }

    /**
     * 时间筛选项默认值
     */
    private void setCommonFilterColumnsDefaultValue(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Example: if timeRangeType equals the THIS_WEEK code, the delivery.applytime column gets
        // the default value "10"; with no parameter, no default is set.
        String deliverTimeFilterParam = TSCBaseUtils.getString((String)formShowParameter.getCustomParam("timeRangeType"));
        if (HRStringUtils.isNotEmpty(deliverTimeFilterParam)) {
            for (FilterColumn commonFilterColumn : commonFilterColumns) {
                if (commonFilterColumn.getFieldName().equals("delivery.applytime")) {
                    String defaultDeliverTime = DATE_ENUM_MAP.get(deliverTimeFilterParam);
                    // Skips codes that have no entry in DATE_ENUM_MAP, so no empty default is set.
                    if(HRStringUtils.isNotEmpty(defaultDeliverTime)){
                        commonFilterColumn.setDefaultValues(new Object[]{DATE_ENUM_MAP.get(deliverTimeFilterParam)});
                    }
                }
            }
        }
    }


    private void addLabelFilterColumn(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonBaseDataFilterColumn labelColumn = new CommonBaseDataFilterColumn();
        labelColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "UnAllocateRsmList_3", CURR_PRJ_NAME, new Object[0])));
        labelColumn.setFieldName("label");
        // Marked as not an entity field; its selected values reach the query through filterDataMap
        // in handleCommonFilter.
        labelColumn.setEntityField(false);
        labelColumn.setMulti(true);
        labelColumn.setDefaultValue("");

        List<Long> tagObjTypeIds = Lists.newArrayList(LabelTagObjTypeEnum.OUT_RESUME.getId());
        // Loads labels for the outside-resume object type with labelcategory "C", the same
        // restriction beforeF7Select applies to the label lookup.
        DynamicObject[] labels = LabelDataHelper.getLabelsByObjType(tagObjTypeIds, new QFilter("labelcategory", "=", "C"));
        List<ComboItem> combos = new ArrayList<>(labels.length);
        for (DynamicObject label : labels) {
            ComboItem item = new ComboItem();
            // The caption is the label name plus "(AI)", and the value is the label id as a
            // string, so selected values are id strings.
            item.setCaption(new LocaleString(label.getString("name") + AI_LABEL_SUFFIX));
            item.setValue(label.getString("id"));
            combos.add(item);
        }
        labelColumn.setComboItems(combos);
        // Enum type makes the column show the combo items as choices.
        labelColumn.setType("enum");
        commonFilterColumns.add(labelColumn);
    }


    @Override
    public void setFilter(SetFilterEvent ee) {
        // Order matters: the scheme conditions are rewritten while the list holds only them, so
        // the label and unallocated conditions added later are not touched by that loop.
        handleSchemeFilter(ee);
        handleCommonFilter(ee);
        setQFilter(ee);
        // Newest applications are listed first.
        ee.setOrderBy("delivery.applytime DESC");
    }

    private void setQFilter(SetFilterEvent ee) {
        // Limits the list to resumes the helper treats as unallocated.
        ee.getQFilters().add(UnAllocateRsmHelper.getUnAllocatedQFilter());
    }

    private void handleSchemeFilter(SetFilterEvent ee) {
        // Conditions are replaced in place by index, so the list size stays the same during the
        // loop.
        for (int i = 0; i < ee.getQFilters().size(); i++) {
            QFilter qFilter = ee.getQFilters().get(i);
            if ("label.name".equals(qFilter.getProperty())) {
                ee.getQFilters().set(i, UnAllocateRsmHelper.getSchemaLabelQFilter(qFilter));
            } else if ("educationform.name".equals(qFilter.getProperty())) {
                ee.getQFilters().set(i, getEduFormQFilter(qFilter));
            } else if ("lastposcat.name".equals(qFilter.getProperty()) || "lastindustrytype.name".equals(qFilter.getProperty())) {
                ee.getQFilters().set(i, getLastPosCatOrLastIndustryTypeQFilter(qFilter));
            } else if ("linkway".equals(qFilter.getProperty())) {
                ee.getQFilters().set(i,UnAllocateRsmHelper.handleLinkWayFilter(qFilter.getValue()));
            } else if ("postposition".equals(qFilter.getProperty())) {
                // Only the property is renamed, pointing the condition at the delivery's position
                // while keeping its operator and value.
                qFilter.__setProperty("delivery.postposition");
            }
        }
    }

    private QFilter getEduFormQFilter(QFilter qFilter) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_srrsmeduexp");
        // Runs the scheme condition against education experience records, selects their rsm ids,
        // and turns them into an "id in" condition on the resume.
        DynamicObjectCollection eduExpColl = helper.queryOriginalCollection("rsm", qFilter.toArray());
        return new QFilter("id", "in", eduExpColl.stream().map(dyo -> dyo.getLong("rsm")).collect(Collectors.toSet()));
    }

    private QFilter getLastPosCatOrLastIndustryTypeQFilter(QFilter qFilter) {
        //去掉属性的"last"前缀，如"lastposcat.name" 变为 "poscat.name"
        qFilter.__setProperty(qFilter.getProperty().substring(4));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_srrsmworkexp");
        // The renamed condition, for example on "poscat.name", is run against work experience
        // records, and the matching rsm ids become an "id in" condition.
        DynamicObjectCollection workExpColl = helper.queryOriginalCollection("rsm", qFilter.toArray());
        return new QFilter("id", "in", workExpColl.stream().map(dyo -> dyo.getLong("rsm")).collect(Collectors.toSet()));
    }


    private void handleCommonFilter(SetFilterEvent ee) {
        List<Object> rsmLabels = filterDataMap.get("label");
        // Skipped when no label is selected or when the first value is empty text, the default set
        // on the label column.
        if (rsmLabels != null && !rsmLabels.isEmpty() && !rsmLabels.get(0).toString().isEmpty()) {
            UnAllocateRsmHelper.setCommonLabelQFilter(ee, rsmLabels);
        }
    }

    /**
     * 标签F7过滤
     */
    public void beforeF7Select(BeforeFilterF7SelectEvent f7SelectEvent) {
        // A prefix test, so it matches both "label" and sub-fields such as "label.name".
        if (f7SelectEvent.getFieldName().startsWith("label")) {
            // Keeps the lookup to outside-resume labels with category "C", matching the combo
            // items.
            f7SelectEvent.getQfilters().add(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.OUT_RESUME.getId())).and(new QFilter("labelcategory", "=", "C")));
        }
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Guards the assign item and the discardpos operation; the click is cancelled when the
        // helper's check on the selected resumes returns true, with the data-changed tip passed to
        // it.
        if (KEY_DISTYIPOSITION.equals(evt.getItemKey()) || "discardpos".equals(evt.getOperationKey())) {
            evt.setCancel(UnAllocateRsmHelper.validateIsRsmDelete(getSelectedRowsID(), this.getView(), TSCBaseKDString.dataChangedTip()));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (KEY_DISTYIPOSITION.equals(evt.getItemKey())) {
            // The function permission is checked before assigning; without it an error is shown
            // and nothing is assigned.
            boolean checkPermission = AssignPositionHelper.checkPermission("tstpm", "tstpm_rsm_unallocated", "2/52S4X1O0ZK");
            if(!checkPermission){
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“待分配简历”的“分配职位”操作的功能权限。","UnAllocateRsmEdit_2",CURR_PRJ_NAME));
                return;
            }
            //简历分配职位
            UnAllocateRsmHelper.assignPosition(getSelectedRowsID(), this);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        //通过黑名单状态超链，查看人才黑名单弹窗
        if ("blackliststatus".equals(args.getFieldName())) {
            showBlackListInfoPage(args);
        }
        // Kept as a separate check; only one of the two field names can match a given click.
        if ("portrait".equals(args.getFieldName())) {
            args.setCancel(true);
            // The resume id is the primary key of the clicked row, looked up in the BillList's
            // current rows by row index, and the default link is cancelled first.
            Long rsmId = (Long) ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentListAllRowCollection().get(args.getRowIndex()).getPrimaryKeyValue();
            LabelDataHelper.showAppRsmPortraitPage(this.getView(), rsmId, LabelTagObjTypeEnum.OUT_RESUME.getId());
        }
    }

    /**
     * 超链打开人才黑名单
     */
    private void showBlackListInfoPage(HyperLinkClickArgs args) {
        //禁止超链接原有的打开详情页
        args.setCancel(true);
        // Same row lookup as the portrait link.
        Long rsmId = (Long) ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentListAllRowCollection().get(args.getRowIndex()).getPrimaryKeyValue();
        UnAllocateRsmHelper.showBlackListDetailPage(rsmId, this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // All dialog close callbacks are handed to the helper, which gets this plugin and the
        // event.
        UnAllocateRsmHelper.handleClosedCallback(this, closedCallBackEvent);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base class runs its own checks before the discardpos check.
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate)(args.getSource());
            // The same check also runs here, so discardpos is guarded when started as an operation
            // as well as by item click.
            if ("discardpos".equals(source.getOperateKey())) {
                args.setCancel(UnAllocateRsmHelper.validateIsRsmDelete(getSelectedRowsID(), this.getView(), TSCBaseKDString.dataChangedTip()));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Counted before branching, though only the execallocrule message uses it.
        Integer count = getSelectedRowsID().size();
        if ("execallocrule".equals(operateKey)) {
            // The message takes the selected count and a fixed 30 seconds, for example 5 selected
            // resumes and 30.
            String message = String.format(ResManager.loadKDString("分配任务正在后台执行中，共%s份简历，预计需要%s秒左右", "UnAllocateRsmList_1", CURR_PRJ_NAME, new Object[0]), count,30);
            this.getView().showConfirm(message, MessageBoxOptions.OK);
        } else if ("discardpos".equals(operateKey)){
            // The selection is cleared before reloading, so discarded rows are not left selected
            // after the list refreshes.
            this.clearSelection();
            this.reload();
        } else if ("savetalent".equals(afterDoOperationEventArgs.getOperateKey())) {
            List<Long> selectPkIds = ListViewUtils.getSelectPkIds(this);
            // The bill form id of the list view is passed along with the selected ids to the
            // talent right check.
            String pageNumber = ((ListView) getView()).getBillFormId();
            UnAllocateRsmHelper.validateTalentRight(this, selectPkIds, pageNumber, "savetalent");
        }
    }


    private List<Long> getSelectedRowsID() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Keys are cast to Long; with an empty selection the list is empty.
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        List<Long> selectedIdList = new ArrayList<>(primaryKeyValues.length);
        Arrays.stream(primaryKeyValues).forEach(obj -> {
            selectedIdList.add((Long) obj);
        });
        return selectedIdList;
    }
}
