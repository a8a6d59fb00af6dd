// Replacement for the HR platform's HRImageUrlUtil (kd.hr.hbp, a sibling module): the full URL of a stored image
// path, under the file server address set in the system property kd.image.url.
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String url) {
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return System.getProperty("kd.image.url", "/attachment/") + (url.startsWith("/") ? url.substring(1) : url);
    }
}
