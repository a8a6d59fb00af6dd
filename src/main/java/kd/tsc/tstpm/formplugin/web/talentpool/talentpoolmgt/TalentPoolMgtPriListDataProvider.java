/*
 * Extends the standard list data so each page of rows also carries a "sharer" text. It adds that
 * property to the row type, looks up the shares of each row by its id, and joins the users' names
 * with ";". For example, a pool shared with users A and B gets "A;B;", and a pool with no shares
 * gets an empty value.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper;

/**
 * @description 私人人才库列表页面插件数据重构
 */

public class TalentPoolMgtPriListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        DynamicObjectCollection rows = super.getData(start, limit);
        DynamicProperty sharer = new DynamicProperty();
        sharer.setName("sharer");
        // The property is added to the collection's type before any row is set, so
        // row.set("sharer") has a field to write to.
        rows.getDynamicObjectType().addProperty(sharer);
        rows.stream().forEach(row -> {
            long id = row.getLong("id");
            // One share lookup runs per row, so the work grows with the page size limit.
            DynamicObject[] shares = TalentSharHelper.selectShare(id);
            StringBuilder sharerName = new StringBuilder();
            Arrays.stream(shares).forEach(share -> {
                sharerName.append(share.getString("user.name")).append(";");
            });
            // The StringBuilder object itself is stored, not a String made from it.
            row.set("sharer", sharerName);
        });
        return rows;
    }
}
