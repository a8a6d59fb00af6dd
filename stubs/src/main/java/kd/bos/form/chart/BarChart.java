// Stand-in for the platform's BarChart (kd.bos): records its axes and series, and describes them for the runner.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class BarChart extends Control {
    private boolean showTooltip;
    private final List<Axis> axes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();
    private int refreshed;

    public void clearData() {
        axes.clear();
        series.clear();
    }

    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis("x", name, type);
        axes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis("y", name, type);
        axes.add(axis);
        return axis;
    }

    /** Sends the chart to the client: counted, so the runner shows how often it was drawn. */
    public void refresh() {
        refreshed++;
    }

    public void setLegendPropValue(String arg0, Object arg1) {
    }

    public void setMargin(Position arg0, String arg1) {
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("drawn " + refreshed + " time(s)");
        for (Axis a : axes) {
            sb.append('\n').append(a);
        }
        for (BarSeries s : series) {
            sb.append('\n').append(s);
        }
        return sb.toString();
    }
}
