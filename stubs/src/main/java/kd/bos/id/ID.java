// Stand-in for the platform's id service (kd.bos): ids from one database sequence.
package kd.bos.id;

import kd.bos.db.DB;

public class ID {
    private ID() {
    }

    public static long genLongId() {
        return DB.nextId();
    }
}
