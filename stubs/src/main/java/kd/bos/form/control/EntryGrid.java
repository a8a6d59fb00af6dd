// Stand-in for the platform's EntryGrid (kd.bos): the grid of the model's entry of the same key.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.*;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final Map<String, String> cellColours = new TreeMap<>();
    private int pageIndex;

    public void addHyperClickListener(HyperLinkClickListener arg0) {
        addListener(arg0);
    }

    /** The rows of this grid's entry in the page's model. */
    public EntryData getEntryData() {
        return new EntryData(view.getModel().getDataEntity().getDynamicObjectCollection(key).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** Styles cells; a later style of the same cell replaces the earlier one. */
    public void setCellStyle(List<CellStyle> cellStyle) {
        for (CellStyle style : cellStyle) {
            cellColours.put("row " + style.getRow() + " " + style.getFieldKey(), style.getForeColor());
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private final Set<Integer> lockedRows = new TreeSet<>();

    public void setRowLock(boolean lock, int... rows) {
        for (int row : rows) {
            if (lock) {
                lockedRows.add(row);
            } else {
                lockedRows.remove(row);
            }
        }
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder(pageIndex > 0 ? "page " + pageIndex : "");
        sb.append(lockedRows.isEmpty() ? "" : (sb.length() == 0 ? "" : "\n") + "locked rows " + lockedRows);
        cellColours.forEach((cell, colour) -> sb.append(sb.length() == 0 ? "" : "\n").append(cell).append(" colour ").append(colour));
        return sb.toString();
    }
}
