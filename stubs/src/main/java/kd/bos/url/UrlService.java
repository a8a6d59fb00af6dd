// Stand-in for the platform's UrlService (kd.bos): the preview and download addresses of a file on the file server
// stand-in; the server's address is the setting kd.file.url (this machine by default).
package kd.bos.url;

public class UrlService {

    private static String server() {
        return System.getProperty("kd.file.url", "http://localhost:8080");
    }

    public static String getAttachmentFullUrl(String path) {
        return server() + "/attachment/download.do?path=" + path;
    }

    public static String getAttachmentPreviewUrl(String path) {
        return server() + "/attachment/preview.do?path=" + path;
    }
}
