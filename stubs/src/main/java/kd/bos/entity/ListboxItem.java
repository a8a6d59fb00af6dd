// Stand-in for the platform's ListboxItem (kd.bos), written from its callers in this module.
package kd.bos.entity;

public class ListboxItem {
    private final String id;
    private final String content;

    public ListboxItem(String id, String content) {
        this.id = id;
        this.content = content;
    }

    @Override
    public String toString() {
        return id + "=" + content;
    }
}
