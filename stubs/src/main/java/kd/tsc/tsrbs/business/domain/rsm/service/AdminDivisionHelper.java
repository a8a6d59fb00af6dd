// Replacement for the resume base service's AdminDivisionHelper (kd.tsc.tsrbs, a sibling module): the full name
// of an administrative division (bd_admindivision).
package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class AdminDivisionHelper {
    private AdminDivisionHelper() {
    }

    /** The division's full name, else its name; "" when there is no such division. */
    public static String fullName(long adminDivisionId) {
        DynamicObject division = ORM.loadSingle(adminDivisionId, "bd_admindivision");
        if (division == null) {
            return "";
        }
        String full = division.getString("fullname");
        return full == null || full.isEmpty() ? division.getString("name") : full;
    }
}
