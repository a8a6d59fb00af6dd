// Replacement for the HR platform's HRImageUrlUtil (kd.hr.hbp, a sibling module): the full url of a stored image,
// under the image server named by the setting "image.server.url".
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = System.getProperty("image.server.url", "http://localhost:8080/image");
        return server.replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url);
    }
}
