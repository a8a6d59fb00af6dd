// Stand-in for the platform's UrlService (kd.bos), written from its callers in this module.
package kd.bos.url;

public class UrlService {

    public static String getAttachmentFullUrl(String arg0) {
        return null;
    }

    public static String getAttachmentPreviewUrl(String arg0) {
        return null;
    }
}
