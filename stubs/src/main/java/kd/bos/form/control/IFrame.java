// Stand-in for the platform's IFrame (kd.bos), written from its callers in this module.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public String describe() {
        return src == null ? "" : "src " + src;
    }
}
