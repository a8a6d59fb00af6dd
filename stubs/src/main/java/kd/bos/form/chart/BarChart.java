// Stand-in for the platform's BarChart (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class BarChart extends Control {
    private boolean showTooltip;

    public void clearData() {
    }

    public BarSeries createBarSeries(String arg0) {
        return null;
    }

    public Axis createXAxis(String arg0, AxisType arg1) {
        return null;
    }

    public Axis createYAxis(String arg0, AxisType arg1) {
        return null;
    }

    public void refresh() {
    }

    public void setLegendPropValue(String arg0, Object arg1) {
    }

    public void setMargin(Position arg0, String arg1) {
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }
}
