// Replacement for the HR platform's HRImageUrlUtil (kd.hr.hbp, a sibling module): the full URL of a stored image.
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    /** A stored path gets the image server's address (system property "image.server") in front. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return System.getProperty("image.server", "/images") + (path.startsWith("/") ? "" : "/") + path;
    }
}
