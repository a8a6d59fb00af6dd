// Stand-in for the platform's ListColumn (kd.bos), written from its callers in this module.
package kd.bos.list;

public class ListColumn implements IListColumn {
    private String listFieldKey;
    private String caption;
    private int seq;

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
