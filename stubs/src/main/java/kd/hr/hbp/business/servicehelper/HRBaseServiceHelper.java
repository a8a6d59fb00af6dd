// Replacement for the HR platform's HRBaseServiceHelper (kd.hr.hbp, a sibling module): reads and writes one
// entity's records through the platform's data layer.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject loadSingle(Object pk) {
        return ORM.loadSingle(pk, entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return ORM.loadSingle(pk, entityName);
    }

    /**
     * The fields argument is ignored in this stub, which loads the whole record, unlike the
     * platform's helper, which reads only the listed properties.
     */
    public DynamicObject queryOne(String fields, Object pk) {
        return ORM.loadSingle(pk, entityName);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> found = ORM.load(entityName, new QFilter[] {filter}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null, 0);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters, orderBy, 0);
    }

    /**
     * Here too the fields argument is ignored and whole records come back, unlike the platform's
     * helper, which fills only the listed properties.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        return ORM.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return ORM.query(entityName, fields, filters, null, 0);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        return ORM.query(entityName, fields, filters, orderBy, 0);
    }

    public boolean isExists(QFilter filter) {
        return ORM.exists(entityName, new QFilter[] {filter});
    }

    public void save(DynamicObject[] objects) {
        ORM.save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        ORM.delete(entityName, ORM.queryIds(entityName, filters, null, 0).toArray());
    }
}
