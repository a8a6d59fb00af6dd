/*
 * Draws a horizontal bar chart of three counts since a start date. The counts are total tracked
 * candidates, those among them with job intention, and successful deliveries among those. The
 * chart starts with the "today" period and is redrawn when "dataselect" changes to a non-empty
 * code. drawChart clears the chart and takes the ordered counts from getData. It then reverses
 * them for a category Y axis and builds the value X axis, a single bar series, the margins and the
 * legend. It refreshes the chart last. In getData, each service call receives the id list returned
 * by the previous one.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TrackRecSumServiceHelper;

/**
 * 跟踪记录概要
 */
public class TrackRecSumPlugin extends AbstractFormPlugin {

    // 跟踪记录数据库操作类
    private TrackRecSumServiceHelper trackRecSumServiceHelper;

    /**
     * One helper is created per plugin instance, and every getData call uses it.
     */
    public TrackRecSumPlugin() {
        this.trackRecSumServiceHelper = new TrackRecSumServiceHelper();
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Draws the initial chart for the "today" period, as opposed to the default that the
        // period field may hold.
        super.afterCreateNewData(eventObject);
        //获取自定义图表控件
        BarChart customChart= this.getControl("barchartap");
        //获取当日
        LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode("today"));
        //绘制图表
        this.drawChart(customChart, startDate);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldName = propertyChangedArgs.getProperty().getName();
        //获取自定义图表控件
        BarChart customChart= this.getControl("barchartap");
        //监控日期变化
        if (HRStringUtils.equals("dataselect",fieldName)){
            // Only the first entry of the change set is considered.
            ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
            String newValue = (String)changeData.getNewValue();
            // An empty period code leaves the existing chart as it is.
            if (HRStringUtils.isNotEmpty(newValue)){
                //根据日期code获取具体日期
                LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(newValue));
                //绘制图表
                this.drawChart(customChart, startDate);
            }
        }
    }


    /**
     *@Description 图表绘制
     *@Param [customChart, startDate]
    */
    private void drawChart(BarChart customChart, LocalDate startDate){
        // 清空图表
        customChart.clearData();
        // 从跟踪记录表中获取图表相关数据
        LinkedHashMap<String, Number> chartData = this.getData(startDate);
        //定义类别轴数据(Y)
        List<String> dimensions = new ArrayList<>();
        //定义条形系列数据
        List<Number> qualityData = new ArrayList<>();
        //遍历
        chartData.forEach((metricName, count) -> {
            // The map's insertion order becomes the order of the category list, and each label
            // stays paired with its count.
            dimensions.add(metricName);
            qualityData.add(count);
        });
        //反转类别轴和条形系列
        Collections.reverse(dimensions);
        // Both lists are reversed together, so each label stays aligned with its count. The first
        // metric, total tracked, moves to the last category position.
        Collections.reverse(qualityData);
        //创建类别轴(Y)
        this.createCategoryAxis(customChart,"", dimensions, false);
        //创建数据轴(X)
        this.createValueAxis(customChart,"", true);
        //创建条形系列
        this.createBarSeries(customChart, "",qualityData, "#2ec5cb");
        //右侧与顶部边距
        customChart.setMargin(Position.right, "90px");
        // Sets a 90px right margin and no top margin.
        customChart.setMargin(Position.top, "0px");
        // 图例大小
        customChart.setLegendPropValue("itemWidth", 30);
        customChart.setLegendPropValue("itemHeight", 30);
        customChart.setLegendPropValue("top", "0");
        // 图例字体颜色
        Map<String, Object> textStyle = new HashMap<>(2);
        textStyle.put("color", "#514e52");
        textStyle.put("fontSize", 16);
        customChart.setLegendPropValue("textStyle", textStyle);
        // Called last, after every axis, series and legend setting has been applied.
        customChart.refresh();

    }


    /**
     *@Description 获取图表数据
     *@Param [startDate]
    */
    private LinkedHashMap<String, Number> getData(LocalDate startDate){
        // Insertion order is kept, and it sets the bar order in drawChart. The initial capacity
        // matches the three metrics.
        LinkedHashMap<String, Number> results = new LinkedHashMap<>(3);
        //跟踪候选人id
        List<Long> trackSumPer = this.trackRecSumServiceHelper.calTrackSumPer(startDate);
        // The value is the size of the returned id list. Five ids give a bar of 5.
        results.put(ResManager.loadKDString("跟踪总人数","BarChartHelper_0","tsc-tsrbs-formplugin"), trackSumPer.size());
        //有求职意向人数
        List<Long> jobIntentionPer
                = this.trackRecSumServiceHelper.calJobIntention(trackSumPer);
        results.put(ResManager.loadKDString("有求职意向人数","BarChartHelper_1","tsc-tsrbs-formplugin"), jobIntentionPer.size());
        //成功投递人数
        List<Long> succDeliveryPer
                = this.trackRecSumServiceHelper.calSucDelivery(startDate, jobIntentionPer);
        results.put(ResManager.loadKDString("成功投递人数","BarChartHelper_2","tsc-tsrbs-formplugin"), succDeliveryPer.size());
        return results;
    }

    /**
     * 设置类轴实例(X轴/Y轴)
     *
     * @param title      轴标题
     * @param dimensions 类目
     * @param isX        X轴为类轴(true)/Y轴(false)
     * @return 类轴实例
     */
    private Axis createCategoryAxis(BarChart customChart, String title, List<String> dimensions, boolean isX) {
        //x轴或y轴
        Axis axis = null;
        // drawChart passes false, so the categories go on the Y axis.
        if (isX) {
            axis = customChart.createXAxis(title, AxisType.category);
        } else {
            axis = customChart.createYAxis(title, AxisType.category);
        }
        //设置类目
        axis.setCategorys(dimensions);
        //刻度设置
        Map<String, Object> axisTick = new HashMap<>(2);
        //是否间隔显示刻度
        axisTick.put("interval", 0);
        //是否显示刻度线
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        //类名 类目 颜色
        setLineColor(false, axis, "#514e52");
        return axis;
    }


    /**
     * 设置数值轴实例
     *
     * @param isX   X轴(true)/Y轴(false)
     * @return 数值轴实例
     */
    private Axis createValueAxis(BarChart customChart, String title, boolean isX) {
        Axis axis = null;
        // drawChart passes true, so values go on the X axis, across from the category Y axis.
        if (isX) {
            axis = customChart.createXAxis(title, AxisType.value);
        } else {
            axis = customChart.createYAxis(title, AxisType.value);
        }
        // 显示虚线分割线
        Map<String, Object> splitLine = new HashMap<>(2);
        // 虚线颜色
        Map<String, Object> lineStyle = new HashMap<>(2);
        lineStyle.put("type", "dotted");
        // Split lines are dotted and white.
        lineStyle.put("color", "#ffffff");
        splitLine.put("lineStyle", lineStyle);
        splitLine.put("show", Boolean.TRUE);
        axis.setPropValue("splitLine", splitLine);
        // 不显示刻度
        Map<String, Object> axisTick = new HashMap<>(2);
        axisTick.put("show", Boolean.FALSE);
        axis.setPropValue("axisTick", axisTick);
        // 数值轴的轴线颜色
        setLineColor(true, axis, "#ffffff");
        // 显示鼠标在图表数据上移动的提示框
        customChart.setShowTooltip(true);
        return axis;
    }

    /**
     * 设置轴线颜色，数值轴同时设置标签颜色
     *
     * @param isX   是否为数值轴(X轴)
     * @param axis  轴实例
     * @param color 颜色值
     */
    private void setLineColor(boolean isX, Axis axis, String color) {
        // Builds a single map holding lineStyle with the given color and show set to false. Both
        // branches apply it as axisLine. The value-axis branch also applies the same map object as
        // axisLabel.
        Map<String, Object> axisLineMap = new HashMap<>(2);
        // 颜色
        Map<String, Object> lineStyleMap = new HashMap<>(2);
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        if (isX) {
            // 不显示数轴的轴线
            axisLineMap.put("show", Boolean.FALSE);
            axis.setPropValue("axisLine", axisLineMap);
            // 数值的字体颜色 X轴下方的数值颜色
            axis.setPropValue("axisLabel", axisLineMap);
        } else {
            // 类目轴
            axisLineMap.put("show", Boolean.FALSE);
            axis.setPropValue("axisLine", axisLineMap);
        }
    }



    /**
     * 设置条形数据系列
     *
     * @param name  数据系列标题
     * @param qualityData 数据系列值
     * @param color    系列颜色
     */
    private void createBarSeries(BarChart customChart, String name, List<Number> qualityData, String color) {
        // 创建一个条形数据系列示例
        BarSeries barSeries = customChart.createBarSeries(name);
        // 设置条形宽度
        barSeries.setBarWidth("10px");
        //设置系列颜色
        barSeries.setColor(color);
        // 条形上是否显示标签
        Label label = barSeries.getLabel();
        //字体色彩
        label.setColor("#514e52");
        // 标签在条形靠右侧显示
        label.setPosition(Position.right);
        // 明确系列个性化 设置
        barSeries.setLabel(label);
        // 设置动画的播放时间
        barSeries.setAnimationDuration(100);
        // 数据系列
        barSeries.setData(qualityData.toArray(new Number[] {}));
    }
}
