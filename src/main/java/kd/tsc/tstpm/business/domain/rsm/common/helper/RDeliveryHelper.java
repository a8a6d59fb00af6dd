/*
 * Loads the delivery records of one application file, newest application first.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 投递记录
 */
public class RDeliveryHelper {

    private RDeliveryHelper() {
    }

    /**
     * 应聘档案的全部投递记录，投递时间倒序
     */
    public static DynamicObject[] getDeliveryListByAppFileId(Long appFileId) {
        // Selects rows whose "appfile" equals the given id and orders them by "applytime"
        // descending. The list is returned as an array.
        return ORM.load("tstpm_srrdelivery", new QFilter("appfile", "=", appFileId).toArray(), "applytime desc", 0)
            .toArray(new DynamicObject[0]);
    }
}
