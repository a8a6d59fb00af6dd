// Stand-in for the platform's ChartType (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

public enum ChartType {
    bar;
}
