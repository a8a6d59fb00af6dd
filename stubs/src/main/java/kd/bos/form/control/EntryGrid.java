// Stand-in for the platform's EntryGrid (kd.bos): the grid of the model's entry of the same key.
package kd.bos.form.control;

import java.util.*;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private List<CellStyle> cellStyle;
    private int pageIndex;

    public void addHyperClickListener(HyperLinkClickListener arg0) {
        addListener(arg0);
    }

    /** The rows of this grid's entry in the page's model. */
    public EntryData getEntryData() {
        return new EntryData(view.getModel().getDataEntity().getDynamicObjectCollection(key).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    public void setCellStyle(List<CellStyle> cellStyle) {
        this.cellStyle = cellStyle;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public String describe() {
        return pageIndex > 0 ? "page " + pageIndex : "";
    }

    public void setRowLock(boolean arg0, int... arg1) {
    }
}
