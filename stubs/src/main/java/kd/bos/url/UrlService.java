// Stand-in for the platform's UrlService (kd.bos), written from its callers in this module.
package kd.bos.url;

public class UrlService {

    /** The download address of a file server path; the server's address is the setting kd.fileserver.url. */
    public static String getAttachmentFullUrl(String arg0) {
        return System.getProperty("kd.fileserver.url", "http://localhost:8080/fileserver") + "/download.do?path=" + arg0;
    }

    public static String getAttachmentPreviewUrl(String arg0) {
        return null;
    }
}
