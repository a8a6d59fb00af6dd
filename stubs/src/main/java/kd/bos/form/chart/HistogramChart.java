// Stand-in for the platform's HistogramChart (kd.bos): a bar chart that records its axes and series like BarChart.
package kd.bos.form.chart;

public class HistogramChart extends BarChart {
}
