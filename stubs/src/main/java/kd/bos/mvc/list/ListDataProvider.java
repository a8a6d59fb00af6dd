// Stand-in for the platform's ListDataProvider (kd.bos): reads a page of list rows (whole records) with the
// list's filters and order.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private MainEntityType entityType;
    private List<QFilter> filters;
    private String orderBy;

    void setQuery(MainEntityType entityType, List<QFilter> filters, String orderBy) {
        this.entityType = entityType;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        // the list's own row type: display fields that plugins register stay out of the entity
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType rowType = new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(entityType.getName());
        entityType.getProperties().forEach(p -> rowType.addProperty((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        List<DynamicObject> all = ORM.load(entityType.getName(), filters.toArray(new QFilter[0]), orderBy, 0);
        for (int i = start; i < all.size() && i < start + limit; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }
}
