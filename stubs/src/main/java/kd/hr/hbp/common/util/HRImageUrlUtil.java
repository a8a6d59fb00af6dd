// Replacement for the HR platform's HRImageUrlUtil (kd.hr.hbp, a sibling module): the full address of a stored
// image path on the file server.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : UrlService.getAttachmentFullUrl(url);
    }
}
