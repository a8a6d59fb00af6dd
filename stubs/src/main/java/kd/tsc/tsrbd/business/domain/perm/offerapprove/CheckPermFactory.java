// Replacement for the recruiting base-data module's CheckPermFactory (kd.tsc.tsrbd, a sibling module): hands out the
// permission checks by key ("rsmexp", "arfrexp").
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

public class CheckPermFactory {
    private static final CheckPermFactory INSTANCE = new CheckPermFactory();

    private CheckPermFactory() {
    }

    public static CheckPermFactory getInstance() {
        return INSTANCE;
    }

    public RsmExpCheckPerm getCheckPerm(String key) {
        return "arfrexp".equals(key) ? new ARFRExpCheckPerm() : new RsmExpCheckPerm();
    }
}
