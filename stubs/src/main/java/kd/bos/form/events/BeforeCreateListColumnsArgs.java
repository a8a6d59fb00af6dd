// Stand-in for the platform's BeforeCreateListColumnsArgs (kd.bos), written from its callers in this module.
package kd.bos.form.events;

import java.util.*;
import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
    private List<IListColumn> listColumns = new ArrayList<>();

    public BeforeCreateListColumnsArgs(Object source) {
        super(source);
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
