/*
 * Builds a bar chart of how many resume deliveries came from each recruitment channel within a
 * date range, optionally narrowed to one application method picked in a list box. A raw SQL query
 * links deliveries to resumes reserved in the talent pools the user's organisations allow, and its
 * result DataSet is held in a field. checkDataSet loads that set lazily; afterCreateNewData first
 * fills the list box from a copy of it, then drawChart filters, groups and counts it, and always
 * closes it and clears the field afterwards, so every later redraw queries the database again. The
 * chosen method id lives in the page cache under "appmthd", and list box clicks and date changes
 * both trigger a redraw.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.ChartType;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtF7Helper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ChannelSourceCardPlugin extends AbstractFormPlugin implements ClickListener, ListboxClickListener {

    /**
     * Holds the raw query result between checkDataSet and drawChart; drawChart closes it and
     * resets it to null, so it never survives from one redraw to the next.
     */
    private DataSet dataSet = null;

    private static final Log LOGGER = LogFactory.getLog(ChannelSourceCardPlugin.class);
    private  TalentPoolMgtHelper talentPoolMgtHelper = TalentPoolMgtHelper.getInstance();
    /**
     * Base filter for queryRecruchnlnm, which adds its preset condition to this same instance with
     * and.
     */
    private final QFilter defaultFilter = new QFilter("enable", "=", "1");

    /**
     * Set by getRdeliveryDataSet from the permission helper; its right side, the org id list,
     * decides which talent pool ids go into the SQL.
     */
    private Pair<Boolean, List<Long>> hasPermOrgResult = null;

    /**
     * 注册监听
     *
     * @param event 事件参数
     */
    @Override
    public void registerListener(EventObject event) {
        // Listening on the application method list box routes each item click to listboxClick.
        Listbox box = getView().getControl("listboxap");
        box.addListboxClickListener(this);
    }

    /**
     * 初始化方法
     *
     * @param e 参数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Dates must be set before drawChart, because getRecruchnlnmName reads dtstartdate and
        // dtenddate as its filter bounds.
        this.setDefaultDate();
        // "btn_all" means no application method condition; it is also the id of the first list
        // item, so clicking it right after opening returns early in listboxClick.
        getPageCache().put("appmthd","btn_all");
        Listbox box = getView().getControl("listboxap");

        List<ListboxItem> itemList = new ArrayList<>();
        itemList.add(getDefaultBoxItem());
        // Loads the data set once here; getListBoxItemByDataSet works on a copy, so the same open
        // set is still there for drawChart, which then closes it.
        this.checkDataSet();
        itemList.addAll(getListBoxItemByDataSet(dataSet));
        box.addItems(itemList);
        this.drawChart();
    }

    public ListboxItem getDefaultBoxItem() {
        return new ListboxItem("btn_all", TalentPoolMgtEnum.TPM_21.getValue());
    }

    /**
     * Builds one list item per distinct application method, with id "btn_" plus the method id
     * (method id 5 gives "btn_5") and the localized unknown text when the name is empty; returns
     * an empty list when dataSet is null.
     */
    public List<ListboxItem> getListBoxItemByDataSet(DataSet dataSet){
        List<ListboxItem> itemList = new ArrayList<>();
        if(dataSet != null){
            // Grouping a copy leaves the dataSet field itself unconsumed for the later chart
            // query.
            GroupbyDataSet groupbyDataSet = dataSet.copy().groupBy(new String[]{"appmthdId", "appmthdName"});
            // The count only collapses rows to one per method; ordering by id keeps the item order
            // stable between loads.
            DataSet finish = groupbyDataSet.count().finish().orderBy(new String[]{"appmthdId asc"});
            // finish is closed in every case; if iteration threw, an exception from close is
            // attached as suppressed so the first exception is the one rethrown.
            Throwable failure = null;
            try {
                for(Row row : finish) {
                    ListboxItem listboxItem = new ListboxItem("btn_" + row.getLong("appmthdId"),
                            this.getLoadKDString(row.getString("appmthdName"), "未知", "ChannelSourceCardPlugin_0"));
                    itemList.add(listboxItem);

                }
            } catch (Throwable ex) {
                failure = ex;
                throw ex;
            } finally {
                if (finish != null) {

                    if (failure != null) {
                        try {
                            finish.close();
                        } catch (Throwable closeEx) {
                            failure.addSuppressed(closeEx);
                        }
                    } else {
                        finish.close();
                    }

                }
            }
        }
        return itemList;
    }

    /**
     * Supplies the ids for the SQL IN list and never returns an empty list: with no permitted org
     * ids it returns just -1, otherwise the helper's pool list plus the fixed id 1010.
     */
    public List<Long> allTalentPoolList(Pair<Boolean, List<Long>> hasPermOrgResult){
        if(hasPermOrgResult.getRight().isEmpty()){
            return Collections.singletonList(-1L);
        } else {
            List<Long> allTalentPoolList = TalentPoolMgtF7Helper.getAllTalentPoolList(hasPermOrgResult);
            allTalentPoolList.add(1010L);
            return allTalentPoolList;
        }
    }

    /**
     * For each standard resume with a data status other than '-2' that is reserved in one of the
     * listed talent pools, picks the smallest delivery id among its resume rows and returns that
     * delivery's id, apply time, channel and application method; the left joins keep deliveries
     * lacking a channel or method, whose null names later show as unknown.
     */
    public StringBuilder getStringBuilder(Pair<Boolean, List<Long>> hasPermOrgResult){
        StringBuilder stringBuilder = new StringBuilder("SELECT M.FID id,\n");
        stringBuilder.append("       M.FAPPLYTIME applytime,\n");
        stringBuilder.append("       R.FID    recruchnlnmId,\n");
        stringBuilder.append("       R.FNAME  recruchnlnmName,\n");
        stringBuilder.append("       P.FID    appmthdId,\n");
        stringBuilder.append("       P.FNAME  appmthdName\n");
        stringBuilder.append("  FROM T_TSTPM_RDELIVERY M\n");
        stringBuilder.append(" INNER JOIN (SELECT E.FSTDRSMID, MIN(E.FDELIVERYID) FDELIVERYID\n");
        stringBuilder.append("               FROM T_TSTPM_RSM E\n");
        stringBuilder.append("               INNER JOIN (SELECT  FID\n");
        stringBuilder.append("                              FROM T_TSTPM_STDRSM_A S\n");
        stringBuilder.append("                              INNER JOIN (SELECT DISTINCT A.FSTDRSMID\n");
        stringBuilder.append("                                              FROM T_TSTPM_RESERVERE A\n");
        stringBuilder.append("                                              INNER JOIN (SELECT FID\n");
        stringBuilder.append("                                                   FROM T_TSTPM_TALENTPOOLMGT\n");
        stringBuilder.append("                          WHERE FID  IN (");
        // 拼接人才池ID列表
        for (Long talentPool: allTalentPoolList(hasPermOrgResult)) {
            stringBuilder.append(talentPool);
            stringBuilder.append(',');
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append("                                         )");
        stringBuilder.append("                                                   ) B\n");
        stringBuilder.append("                                         ON A.FTALPOOLID = B.FID) D\n");
        stringBuilder.append("                              ON D.FSTDRSMID = S.FID WHERE S.FDATASTATUS != '-2') F\n");
        stringBuilder.append("                 ON F.FID = E.FSTDRSMID\n");
        stringBuilder.append("              GROUP BY E.FSTDRSMID) N\n");
        stringBuilder.append("    ON M.FID = N.FDELIVERYID\n");
        stringBuilder.append("  LEFT JOIN T_TSRBD_RECRUCHNLNM R\n");
        stringBuilder.append("    ON M.FRECRUCHNLNMID = R.FID\n");
        stringBuilder.append("  LEFT JOIN T_TSRBD_APPMTHD P\n");
        stringBuilder.append("    ON M.FAPPMTHDID = P.FID\n");
        return stringBuilder;
    }

    /**
     * Reads the names of channel records that are both enabled and flagged as preset;
     * getRecruchnlnmName shows them as zero bars when the filtered data yields no rows.
     */
    public DynamicObject[] queryRecruchnlnm() {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        defaultFilter.and("issyspreset", "=", "1");
        return hrBaseServiceHelper.query("name",defaultFilter.toArray(),"id",10);
    }

    /**
     * 设置X文本颜色
     *
     * @param recruchnlnmName
     */
    public Object[] setXAxisTextStyle(List<String> recruchnlnmName,String color) {
        // One shared textStyle map is put into every item, so all category labels get the same
        // colour.
        Map<String, String> textStyle = new HashMap<>();
        textStyle.put("color", color);
        // Produces one {value, textStyle} entry per name in input order, which keeps label i
        // aligned with bar i from drawChart.
        Object[] data = new Object[recruchnlnmName.size()];
        for (int i = 0; i < recruchnlnmName.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("value", recruchnlnmName.get(i));
            item.put("textStyle", textStyle);
            data[i] = item;
        }
        return data;
    }

    /**
     * 设置X,Y轴线颜色
     *
     * @param axix
     */
    public void setLineColor(Axis axix,String color) {

        // Sets axisLine.lineStyle.color on the given axis; both chart axes use it with the same
        // grey.
        Map<String, Object> lineStyleMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> axisLineMap = Maps.newHashMapWithExpectedSize(2);

        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);

        axix.setPropValue("axisLine", axisLineMap);
    }

    /**
     * 初始化时间字段
     */
    private void setDefaultDate() {
        // Default range runs from now back six months; end is also set as the picker's maximum
        // date, so later dates can't be chosen.
        Date end = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        Date start = HRDateTimeUtils.addMonth(end, -6);
        DateRangeEdit dateFieldEdit = getView().getControl("daterangefield");
        dateFieldEdit.setMaxDate(end);
        getModel().setValue("dtstartdate", start);
        getModel().setValue("dtenddate", end);
    }

    /**
     * 点击操作
     *
     * @param event 事件
     */
    @Override
    public void listboxClick(ListboxEvent event) {
        String source = event.getItemId();
        // Every item this class adds to the list box has an id carrying the "btn_" prefix.
        if (source.contains("btn_")) {
            LOGGER.info("ChannelSourceCardPlugin.click.appmthd : {}", source);
            String oldAppmthd = getPageCache().get("appmthd");
            // Reclicking the selected method skips both the query and the redraw.
            if(StringUtils.equals(oldAppmthd, source)){
                return;
            }
            // The data set is reloaded here because the previous drawChart closed it and set the
            // field to null.
            this.checkDataSet();
            getPageCache().put("appmthd", source);
            this.drawChart();
        }
    }

    /**
     * 属性变化
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        // Only the first change entry is read to test for a cleared value.
        ChangeData changeData = e.getChangeSet()[0];
        if (StringUtils.equals("dtstartdate", fieldName) || StringUtils.equals("dtenddate", fieldName)) {
            LOGGER.info("ChannelSourceCardPlugin.propertyChanged.datename : {}", fieldName);
            // A cleared date shows an error and returns without redrawing, so the chart keeps its
            // previous data.
            if (changeData.getNewValue() == null) {
                getView().showErrorNotification("值不能为空");
                return;
            }

            Date startdate = (Date) getModel().getValue("dtstartdate");
            Date enddate = (Date) getModel().getValue("dtenddate");
            // Both bounds are needed because they go straight into the applytime filter
            // expression.
            if (startdate == null || enddate == null) {
                return;
            }
            this.checkDataSet();
            drawChart();
        }
    }


    /**
     * 检查数据集
     */
    private void checkDataSet() {
        // Loads only when null; since drawChart resets the field, each redraw ends up querying
        // again.
        if (dataSet == null) {
            dataSet = this.getRdeliveryDataSet();
        }
    }

    /**
     * 获取投递记录的数据集
     *
     * @return
     */
    private DataSet getRdeliveryDataSet() {
        // The result is kept in the field and then decides the talent pool ids placed in the SQL.
        hasPermOrgResult =
            TalentPoolMgtPermHelper.getAllPermOrg("tstpm_stdrsm", "47150e89000000ac");
        StringBuilder stringBuilder = getStringBuilder(hasPermOrgResult);
        // The SQL runs on the "tsc" route, with this class name passed as the query's key.
        DBRoute dbRoute = new DBRoute("tsc");
        return DB.queryDataSet(this.getClass().getName(), dbRoute, stringBuilder.toString());
    }


    /**
     * 获取返回对象
     *
     * @param
     * @return
     */
    private LinkedHashMap<String, Number> getRecruchnlnmName() {
        // Returns channel name to delivery count, at most ten entries ordered by count descending
        // then channel id, read from the data set after the date and method filters are applied.
        this.checkDataSet();
        DynamicObject[] dynamicObjects = queryRecruchnlnm();
        LinkedHashMap<String, Number> linkedHashMap = Maps.newLinkedHashMapWithExpectedSize(dynamicObjects.length);
        if (dataSet != null) {
            Date startDate = (Date) getModel().getValue("dtstartdate");
            Date endDate = (Date) getModel().getValue("dtenddate");
            LOGGER.info("ChannelSourceCardPlugin.getRecruchnlnmName.date :[ start:{},end:{}]", startDate, endDate);

            String appmthd = getPageCache().get("appmthd");
            LOGGER.info("ChannelSourceCardPlugin.getRecruchnlnmName.appmthd :[ appmthd:{}]", appmthd);

            StringBuilder filter = new StringBuilder();
            Map<String, Object> map = new HashMap<>();

            map.put("startDate", startDate);
            map.put("endDate", endDate);
            filter.append("applytime >= startDate");
            filter.append(" and applytime <= endDate");
            // A specific choice adds a method condition; for "btn_5" the filter gains " and
            // appmthdId = 5".
            if (appmthd != null && !StringUtils.equals("btn_all", appmthd)) {
                filter.append(" and appmthdId = ").append(appmthd.replaceAll("btn_",""));
            }
            GroupbyDataSet groupbyDataSet = dataSet.copy().filter(filter.toString(),map)
                    .groupBy(new String[]{"recruchnlnmId", "recruchnlnmName"});
            // top(10) runs after ordering, so the ten channels with the most deliveries are kept,
            // ties broken by lower channel id.
            DataSet finish = groupbyDataSet.count().finish().orderBy(new String[]{"count desc", "recruchnlnmId asc"}).top(10);
            Throwable failure = null;
            try {
                for(Row row : finish) {
                    // Names are the map keys, so two channels with the same display text, or two
                    // with empty names shown as unknown, end up as one entry holding the later
                    // row's count.
                    linkedHashMap.put(this.getLoadKDString(row.getString("recruchnlnmName"), "未知", "ChannelSourceCardPlugin_0"),
                            row.getLong("count"));
                }
            } catch (Throwable ex) {
                failure = ex;
                throw ex;
            } finally {
                if (finish != null) {

                    if (failure != null) {
                        try {
                            finish.close();
                        } catch (Throwable closeEx) {
                            failure.addSuppressed(closeEx);
                        }
                    } else {
                        finish.close();
                    }

                }
            }
        }
        LOGGER.info("ChannelSourceCardPlugin.getRecruchnlnmName.linkedHashMap:{},size:{}", linkedHashMap, linkedHashMap.size());
        // When no row matched, or dataSet was null, preset channel names with 0 keep the category
        // axis filled.
        if (linkedHashMap.size() == 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                linkedHashMap.put(dynamicObject.getString("name"), 0L);
            }
        }
        return linkedHashMap;
    }

    /**
     * 参数为空时返回默认的多语言文本
     *
     * @param param  参数
     * @param desc
     * @param resourceID
     * @return 参数或默认文本
     */
    private String getLoadKDString(String param, String desc, String resourceID) {
        return HRStringUtils.isEmpty(param)
                ? ResManager.loadKDString(desc, resourceID, "tsc-tstpm-formplugin", new Object[0])
                : param;
    }


    /**
     * 画图
     */
    private void drawChart() {
        // Clears the chart, fetches the counts, then builds series and axes from the same ordered
        // map and refreshes; any exception while fetching is wrapped in a KDException carrying the
        // cause and message.
        HistogramChart customchart = this.getMainChart();
        customchart.clearData();
        LinkedHashMap<String, Number> recruchnlnmLinkedHashMap;
        try {
            recruchnlnmLinkedHashMap = this.getRecruchnlnmName();
        } catch (Exception exp) {
            throw new KDException(exp, new ErrorCode("ChannelSourceCardPlugin", exp.getMessage()));
        } finally {
            // This finally block closes and clears dataSet on success and failure alike, so the
            // next checkDataSet reloads it.
            LOGGER.info("ChannelSourceCardPlugin.drawChart.dataSet.close.");
            if (dataSet != null) {
                dataSet.close();
                dataSet = null;
            }
        }

        List<String> recruchnlnmName = new ArrayList<>(recruchnlnmLinkedHashMap.size());
        List<Number> recruchnlnmNumber = new ArrayList<>(recruchnlnmLinkedHashMap.size());

        // Splitting the ordered map into two parallel lists keeps bar i matched to category label
        // i.
        recruchnlnmLinkedHashMap.forEach((key,value) ->{
            recruchnlnmName.add(key);
            recruchnlnmNumber.add(value);
        });
        this.createBarSeries(recruchnlnmNumber);
        this.createCategoryAxis(recruchnlnmName);
        this.createValueAxis();
        customchart.refresh();
    }

    private void createBarSeries(List<Number> data) {
        // The series takes the localized candidate count text as its name, a fixed 19px width, a
        // vertical gradient colour and grey value labels above each bar.
        BarSeries barSeries = this.getMainChart().createBarSeries(
                ResManager.loadKDString("候选人数","TalentPoolMgtHome_0","tsc-tstpm-formplugin", new Object[0]));
        barSeries.setBarWidth("19px");
        HashMap<String,Object> map = new HashMap<>();
        HashMap<String,Object> normap = new HashMap<>();
        // The colour is a script expression held as a string; the path itemStyle, normal, color is
        // passed to addFuncPath below, naming the spot where this string sits.
        map.put("color","new echarts.graphic.LinearGradient(0, 0, 0, 1, [" +
                "{\"offset\": 1,\"color\": '#8CA9F5'}, " +
                "{\"offset\": 0, \"color\": '#648CF9'}])");
        normap.put("normal",map);
        barSeries.setPropValue("itemStyle", normap);
        HashMap<String, Object> numColorMap = new HashMap<>();
        HashMap<String, Object> norColorMap = new HashMap<>();
        numColorMap.put("color","#999999");
        numColorMap.put("show",true);
        numColorMap.put("position","top");
        norColorMap.put("normal",numColorMap);
        barSeries.setPropValue("label",norColorMap);
        List<Object> list = new ArrayList<>();
        list.add("itemStyle");
        list.add("normal");
        list.add("color");
        barSeries.addFuncPath(list);
        //柱图,必须同时设置value轴和label轴
        //set type
        barSeries.setType(ChartType.bar);
        barSeries.setAnimationDuration(1000);
        barSeries.setData(data.toArray(new Number[0]));
    }
    /**
     * 创建XAxis
     *
     * @param recruchnlnmName
     * @return axis
     */
    private Axis createCategoryAxis(List<String> recruchnlnmName) {
        // Category X axis with ticks hidden, grey axis line, grey labels from setXAxisTextStyle
        // and a shadow pointer when hovering over a bar.
        Axis axis = this.getMainChart().createXAxis("", AxisType.category);

        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(2);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);

        setLineColor(axis,"#CCCCCC");
        axis.setPropValue("data",setXAxisTextStyle(recruchnlnmName,"#666666"));//设置横坐标字体颜色
        Map<String, Object> xAxisPointer = Maps.newHashMapWithExpectedSize(8);
        xAxisPointer.put("show",true);
        xAxisPointer.put("type","shadow");
        axis.setPropValue("axisPointer",xAxisPointer);
        return axis;
    }

    /**
     * 创建YAxis
     *
     * @return axis
     */
    private Axis createValueAxis() {
        // Value Y axis with ticks hidden, grey labels and dashed light split lines; the tooltip is
        // turned on for the whole chart here.
        Axis axis = this.getMainChart().createYAxis("", AxisType.value);
        Map<String, Object> axisTick = Maps.newHashMapWithExpectedSize(2);
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);

        Map<String, Object> axisLabel = Maps.newHashMapWithExpectedSize(2);
        axisLabel.put("color", "#999999");
        axis.setPropValue("axisLabel", axisLabel);

        Map<String, Object> splitLine = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> lineStyle = Maps.newHashMapWithExpectedSize(4);
        lineStyle.put("type", "dashed");
        lineStyle.put("color", "#E5E5E5");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        // minInterval 1 keeps the tick steps whole, matching the whole-number counts.
        axis.setPropValue("minInterval", 1);

        setLineColor(axis,"#CCCCCC");
        this.getMainChart().setShowTooltip(true);
        return axis;
    }

    /**
     * 获取图表
     *
     * @return 主页图表
     */
    private HistogramChart getMainChart() {
        return this.getControl("histogramchartap");
    }

}
