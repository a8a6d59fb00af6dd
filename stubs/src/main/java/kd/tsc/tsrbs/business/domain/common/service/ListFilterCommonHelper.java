// Replacement for the recruiting service module's ListFilterCommonHelper (kd.tsc.tsrbs, a sibling module): fills a
// list filter panel's common column with the records of an entity that pass the filters.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListFilterCommonHelper {

    private ListFilterCommonHelper() {
    }

    public static void generalCommonColumnInit(CommonFilterColumn column, QFilter[] filters, String entityNumber, String valueField) {
        if (column == null) {
            return;
        }
        List<ComboItem> items = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entityNumber).query("id,name", filters, "id")) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(row.getString("name")));
            item.setValue(row.getString(valueField));
            items.add(item);
        }
        column.setComboItems(items);
    }
}
