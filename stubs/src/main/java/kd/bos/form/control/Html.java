// Stand-in for the platform's Html control (kd.bos): keeps the HTML a page shows in it.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String describe() {
        return content == null ? "" : "html " + content;
    }
}
