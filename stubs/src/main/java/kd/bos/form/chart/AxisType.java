// Stand-in for the platform's AxisType (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

public enum AxisType {
    category, value;
}
