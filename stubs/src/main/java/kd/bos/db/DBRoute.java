// Stand-in for the platform's DBRoute (kd.bos): names a database; here there is one.
package kd.bos.db;

public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
