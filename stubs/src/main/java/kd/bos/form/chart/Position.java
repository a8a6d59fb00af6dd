// Stand-in for the platform's Position (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

public enum Position {
    right, top;
}
