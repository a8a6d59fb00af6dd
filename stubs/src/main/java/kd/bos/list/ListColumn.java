// Stand-in for the platform's ListColumn (kd.bos), written from its callers in this module.
package kd.bos.list;

public class ListColumn implements IListColumn {
}
