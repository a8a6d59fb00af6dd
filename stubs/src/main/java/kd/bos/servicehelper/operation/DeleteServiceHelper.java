// Stand-in for the platform's DeleteServiceHelper (kd.bos): deletes the records of an entity that pass filters.
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return ORM.delete(entity, ORM.queryIds(entity, filters, null, 0).toArray());
    }
}
