// Stand-in for the platform's ResManager (kd.bos): the text in the one language here.
package kd.bos.dataentity.resource;

public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
