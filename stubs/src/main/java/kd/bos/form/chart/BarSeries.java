// Stand-in for the platform's BarSeries (kd.bos): a named series whose data the chart describes.
package kd.bos.form.chart;

import java.util.*;

public class BarSeries {
    private final String name;
    private List<Object> funcPath = new ArrayList<>();
    private Label label = new Label();
    private int animationDuration;
    private String barWidth;
    private String color;
    private Number[] data;
    private ChartType type;

    public BarSeries(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "series " + (name == null || name.isEmpty() ? "" : name + " ") + Arrays.toString(data);
    }

    public void addFuncPath(List<Object> arg0) {
        funcPath.addAll(arg0);
    }

    public Label getLabel() {
        return label;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setData(Number... data) {
        this.data = data;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    /**
     * Both arguments are ignored in this stub, unlike the platform's series, which keeps the
     * property for the chart.
     */
    public void setPropValue(String arg0, Map<String,Object> arg1) {
    }

    public void setType(ChartType type) {
        this.type = type;
    }
}
