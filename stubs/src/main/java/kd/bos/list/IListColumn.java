// Stand-in for the platform's IListColumn (kd.bos), written from its callers in this module.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();
}
