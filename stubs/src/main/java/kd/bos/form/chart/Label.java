// Stand-in for the platform's Label (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

public class Label {
    private String color;
    private Position position;

    public void setColor(String color) {
        this.color = color;
    }

    public void setPosition(Position position) {
        this.position = position;
    }
}
